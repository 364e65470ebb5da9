/*
 * Base class for a panel that shows and edits items held in a ClassifierSettings repository. The
 * constructor subscribes an anonymous listener that turns repository events into the abstract
 * onItem hooks, and detachListener removes it again. Content is swapped between the default
 * component and an editor component, and each swap tells the registered EditingStateListeners
 * whether editing is under way. Save and refresh requests go to the ProtocolActionPanel controller
 * built in the constructor.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ValueValidator;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;
import com.syrobex.viewer.layout.protocol.persistence.ProtocolItemRepositoryEvent;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class RepositoryPanel {

    private final DisplayHost source;
    private final ClassifierSettings repository;
    private final ProgressDisplay selection;
    private final boolean readOnly;
    private final ProtocolActionPanel controller;
    private final JPanel panel;
    /**
     * Weak keys with null values act as a set. A listener that nothing else references can be
     * collected and then stops being notified, and registering the same listener twice keeps one
     * entry.
     */
    private final Map listeners = new WeakHashMap();
    private final ProtocolItemRepositoryListener repositoryListener;

    public RepositoryPanel(DisplayHost source, ClassifierSettings repository, boolean readOnly, StepKind labelId, String title) {
        this.source = source;
        this.repository = repository;
        // Selection has to be assigned before createController runs, because that method passes
        // getSelection() to the controller. The controller also receives this panel before any
        // subclass constructor body has run.
        selection = new ProgressStatusPanel();
        this.readOnly = readOnly;
        controller = createController(this.repository, readOnly, labelId, title, source.getLayout());
        panel = new JPanel(new BorderLayout());
        repositoryListener = new ProtocolItemRepositoryListener(){

            @Override
            public void onRepositoryEvent(Identified item, ProtocolItemRepositoryEvent event) {
                // The private and public variants of an event share a hook. Only private promotion
                // has a case, and any other event kind is ignored.
                switch (event) {
                    case NEW_PRIVATE_ITEM: 
                    case NEW_PUBLIC_ITEM: 
                    {
                        RepositoryPanel.this.onItemAdded(item);
                        break;
                    }
                    case PRIVATE_ITEM_CHANGED: 
                    case PUBLIC_ITEM_CHANGED: 
                    {
                        RepositoryPanel.this.onItemChanged(item);
                        break;
                    }
                    case PRIVATE_ITEM_PROMOTED: 
                    {
                        RepositoryPanel.this.onItemPromoted(item);
                        break;
                    }
                    case PRIVATE_ITEM_DELETED: 
                    case PUBLIC_ITEM_DELETED: 
                    {
                        RepositoryPanel.this.onItemDeleted(item);
                    }
                }
            }
        };
        // The listener stays registered until detachListener removes it.
        this.repository.addRepositoryListener(repositoryListener);
    }

    public abstract JComponent getContentComponent();

    public ValueValidator getValidator(Identified data) {
        // There is no validation by default; subclasses may return a validator for an item.
        return null;
    }

    public abstract void onItemAdded(Identified data);

    public abstract void onItemChanged(Identified data);

    public abstract void onItemDeleted(Identified data);

    public abstract void onItemPromoted(Identified data);

    public abstract void saveItem(Identified data, AsyncReturn callback);

    public abstract Identified renameItem(Identified data, String value);

    public abstract Identified duplicateItem(Identified data);

    public abstract SelectableItem getItemTree();

    public abstract Collection getAllItems();

    public abstract void setFilters(Map filters);

    public abstract Identified getParentItem(Identified data);

    public void detachListener() {
        repository.removeRepositoryListener(repositoryListener);
    }

    public JPanel getPanel() {
        return panel;
    }

    public void refreshAll() {
        // A refresh is a save with the null callback, so both end up in the controller's
        // refreshContent.
        saveChanges(AsyncReturn.NullAsyncReturn.NULL_INSTANCE);
    }

    public void saveChanges(AsyncReturn callback) {
        getController().refreshContent(callback);
    }

    public void registerListener(final EditingStateListener listener) {
        listeners.put(listener, null);
    }

    public void propagateState(boolean state) {
        for (Iterator it = listeners.keySet().iterator(); it.hasNext();) {
            ((EditingStateListener)it.next()).onFlagChanged(state);
        }
    }

    /**
     * Returning to the default content reports editing as finished (false) and updates the
     * controller state without refreshing the selection.
     */
    public void showDefaultContent() {
        ViewEditorPanels.setPanelContent(getPanel(), getContentComponent());
        propagateState(false);
        closeView(false);
    }


    public void showContent(JComponent component) {
        ViewEditorPanels.setPanelContent(getPanel(), component);
        // Showing any other component reports editing as started (true).
        propagateState(true);
    }

    public boolean confirmDiscard(String multiNameForPanel, boolean confirmationRequired) {
        // When no confirmation is required, no dialog is shown and discarding goes ahead.
        // Otherwise it goes ahead only when the dialog returns 0, which equals
        // JOptionPane.OK_OPTION.
        return !confirmationRequired || (MultiMonitorOptionDialog.showConfirmDialog(SwingUtilities.windowForComponent(getPanel()),
                "All Changes to the current " + multiNameForPanel + " will be lost. Continue?",
                "Back to " + multiNameForPanel + " Library", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == 0);
    }

    public void resetController() {
        getController().disableActions();
    }


    public void closeView(boolean refresh) {
        if (refresh) {
            getSelection().refresh();
        }
        getController().updateState();
    }

    public DisplayHost getDataSource() {
        return source;
    }

    public ProgressDisplay getSelection() {
        return selection;
    }

    public ProtocolActionPanel getController() {
        return controller;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    private ProtocolActionPanel createController(ClassifierSettings repository, boolean readOnly, StepKind labelId, String uiTitle, NameFormatter layout) {
        return new ProtocolActionPanel(repository, this, readOnly, getSelection(), labelId, uiTitle, layout);
    }

}
