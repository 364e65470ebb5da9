/*
 * Builds and drives the protocol manager window. It has three tabs (protocols, steps, views), each
 * backed by a panel built for the current modality, plus a modality combo box and a detail area
 * showing the active tab's selection. showManager picks a modality through selectModality, which
 * rebuilds all three panels, wires them to one shared editing listener, and starts a chained save
 * of views, then steps, then protocols. The listener keeps suppressCount, the number of raised
 * editing flags; while it is above zero, changing modality or closing the frame asks before
 * discarding edits. Static accessors expose this state to anonymous listeners and to
 * ProtocolManagerFrame.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.tools.lib.PlatformGuiUtilities;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncResult;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SequenceProtocolManager {

    private static final float FONT_SIZE = 14.0F;

    private static final String PROTOCOL_MANAGER_TITLE = "Sequence Protocol Manager";
    private static final String MAMMOGRAPHY_MANAGER_TITLE = "Mammography " + PROTOCOL_MANAGER_TITLE;

    private static final String PROTOCOLS_TAB = "Protocols";
    private static final String STEPS_TAB = "Steps";
    private static final String VIEWS_TAB = "Views";

    public static final String SHOW_MANAGER_LABEL = "Show Protocol Manager...";

    private static final int NO_SELECTION = 0;

    private final ProtocolRepository context;
    private final ContactListSource protocolStore;

    private final JPanel protocolsPanel = new JPanel(new BorderLayout());
    private final JPanel stepsPanel = new JPanel(new BorderLayout());
    private final JPanel viewsPanel = new JPanel(new BorderLayout());
    private final JPanel detailPanel = new JPanel(new BorderLayout());

    private final JTabbedPane tabbedPane;
    private final JComboBox modalityCombo;
    /**
     * One listener is shared by all three panels, so their editing flags add up in suppressCount.
     */
    private final EditingStateListener changeListener = createListener();

    private NameFormatter currentModality = null;
    /**
     * Number of editing flags currently raised; above zero means unsaved edits. selectModality
     * resets it to zero because it replaces every panel.
     */
    private int suppressCount = 0;

    private ProtocolLibraryController protocolsView = null;
    private StepPanel stepsView = null;
    private ViewLibraryPanel viewsView = null;

    /**
     * Read once from the display settings at construction; a value of zero makes showManager
     * refuse to open.
     */
    private final int monitorCount;
    /**
     * True when MG is the only configured modality; in that case the modality combo is not shown.
     */
    private final boolean mammographyLayout;

    public SequenceProtocolManager(ProtocolRepository aContext) {
        context = aContext;
        protocolStore = new StudyClassifierCache(aContext);
        monitorCount = getMonitorCount();
        mammographyLayout = isMammography(aContext);
        tabbedPane = createTabbedPane();
        modalityCombo = createModalityCombo();
    }

    /**
     * Returns a new list of the panels built so far, in the order views, steps, protocols,
     * skipping any that are still null.
     */
    public Collection getOpenPanels() {
        List list = Lists.newArrayList();
        if (viewsView != null) {
            list.add(viewsView);
        }
        if (stepsView != null) {
            list.add(stepsView);
        }
        if (protocolsView != null) {
            list.add(protocolsView);
        }
        return list;
    }

    /**
     * Does nothing when no monitor count is known. Otherwise it rebuilds the panels for the
     * modality, then brings the open manager frame (found by title) to the front, or creates a new
     * one.
     */
    public void showManager(NameFormatter modality) {
        if (!checkMonitorCount()) {
            return;
        }
        selectModality(modality, true);
        Frame frame = findManagerFrame(context);
        if (frame != null) {
            PlatformGuiUtilities.moveToFront(frame);
        } else {
            DebugUtilities.printTrace("Show[" + getFrameTitle(context) + "]");
            HelpSource dialog = createDialog();
            PlatformGuiUtilities.moveToFront(dialog);
        }
    }

    /**
     * After a reload of the session, which drops its libraries (UserPreferenceUtilities.reloadSession,
     * a Layout profile activated), the modality is read again from the newly active profile.
     */
    public void reloadLibrary() {
        // Rebuilds only when the protocol panel's data source is no longer the same object as the
        // context's data host for the current modality. With no protocol panel yet, nothing
        // happens.
        if ((protocolsView != null) && (ProtocolLibraryController.dataSourceOf(protocolsView) != getModalityData(currentModality))) {
            selectModality(currentModality, true);
        }
    }

    /**
     * Scans every displayable frame for one whose title equals the formatted manager title, and
     * returns null when none is open.
     */
    private static Frame findManagerFrame(ProtocolRepository aContext) {
        String title = getFrameTitle(aContext);
        for (Frame frame : Frame.getFrames()) {
            if (frame.isDisplayable() && title.equals(frame.getTitle())) {
                return frame;
            }
        }
        return null;
    }

    private static String getFrameTitle(ProtocolRepository aContext) {
        return aContext.formatTitle(getTitleForContext(aContext));
    }

    private static String getTitleForContext(ProtocolRepository aContext) {
        return isMammography(aContext) ? MAMMOGRAPHY_MANAGER_TITLE : PROTOCOL_MANAGER_TITLE;
    }

    /**
     * Without reload, choosing the current modality again returns at once. A null modality falls
     * back to the current one. A modality that is unconfigured or still null falls back to MG when
     * MG is configured and was not the rejected choice, and otherwise to the first combo entry.
     * For example, asking for CT when only MG and US are configured gives MG.
     */
    private void selectModality(NameFormatter modality, boolean reload) {
        if (!reload && (modality != null) && (modality == getCurrentModality())) {
            return;
        }
        if ((modality == null) && (getCurrentModality() != null)) {
            modality = getCurrentModality();
        }
        if ((modality == null) || !ModalitySupport.getConfiguredModalities(context).contains(modality)) {
            if ((modality != NameFormatter.MG) && ModalitySupport.getConfiguredModalities(context).contains(NameFormatter.MG)) {
                modality = NameFormatter.MG;
            } else {
                modality = (NameFormatter) modalityCombo.getItemAt(0);
            }
        }
        // The old panels are replaced below, so editing flags they raised no longer count.
        suppressCount = 0;
        populateProtocols(modality);
        populateSteps(modality);
        populateViews(modality);
        // The current modality is set before the combo is synced. When setSelectedItem fires the
        // combo's action listener, the listener sees the same modality and returns without
        // rebuilding again.
        setCurrentModality(modality);
        refreshAll();
        if (modalityCombo.getSelectedItem() != modality) {
            modalityCombo.setSelectedItem(modality);
        }
        // For MG, the Steps and Views tabs are disabled and the Protocols tab is selected.
        boolean mammographyNoSteps = getCurrentModality() == NameFormatter.MG;
        tabbedPane.setEnabledAt(tabbedPane.indexOfTab(VIEWS_TAB), !mammographyNoSteps);
        tabbedPane.setEnabledAt(tabbedPane.indexOfTab(STEPS_TAB), !mammographyNoSteps);
        if (mammographyNoSteps) {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(PROTOCOLS_TAB));
        }
        updateDetailPanel();
    }

    /**
     * Detaches the old panel before replacing it, so a discarded panel can no longer change
     * suppressCount through the shared listener; populateSteps and populateViews follow the same
     * pattern.
     */
    private void populateProtocols(NameFormatter modality) {
        if (protocolsView != null) {
            protocolsView.detachListener();
        }
        protocolsView = createProtocolsView(modality);
        protocolsView.registerListener(changeListener);
        ViewEditorPanels.setPanelContent(protocolsPanel, ((RepositoryPanel) protocolsView).getPanel());
    }

    private void populateSteps(NameFormatter modality) {
        if (stepsView != null) {
            stepsView.detachListener();
        }
        stepsView = createStepsView(modality);
        stepsView.registerListener(changeListener);
        ViewEditorPanels.setPanelContent(stepsPanel, stepsView.getPanel());
    }

    private void populateViews(NameFormatter modality) {
        if (viewsView != null) {
            viewsView.detachListener();
        }
        viewsView = createViewsView(modality);
        viewsView.registerListener(changeListener);
        ViewEditorPanels.setPanelContent(viewsPanel, viewsView.getPanel());
    }

    /**
     * Shows the selection component of the panel behind the active tab. All three panels must
     * already be built, which selectModality does before showManager creates the dialog. A
     * selected component other than the three tab panels throws IllegalStateException.
     */
    private void updateDetailPanel() {
        ProgressDisplay detailDisplay;
        Component selectedTab = tabbedPane.getSelectedComponent();
        Object selectedPanel = null;
        if (selectedTab == viewsPanel) {
            detailDisplay = viewsView.getSelection();
        } else if (selectedTab == stepsPanel) {
            detailDisplay = stepsView.getSelection();
        } else if (selectedTab == protocolsPanel) {
            detailDisplay = protocolsView.getSelection();
        } else {
            throw new IllegalStateException();
        }
        ViewEditorPanels.setPanelContent(detailPanel, detailDisplay.getComponent());
    }

    private boolean isSuppressed() {
        return suppressCount > 0;
    }

    /**
     * Raising a flag increments suppressCount, and clearing one decrements it.
     */
    private EditingStateListener createListener() {
        return new EditingStateListener() {
            @Override
            public void onFlagChanged(boolean flag) {
                if (flag) {
                    beginSuppress(SequenceProtocolManager.this);
                } else {
                    endSuppress(SequenceProtocolManager.this);
                }
            }
        };
    }

    private void setCurrentModality(NameFormatter aModality) {
        currentModality = aModality;
    }

    private NameFormatter getCurrentModality() {
        return currentModality;
    }

    private ProtocolRepository getContext() {
        return context;
    }

    /**
     * Builds the frame with the tab pane in the center and the detail area below it. The modality
     * combo is overlaid on the tab row unless MG is the only configured modality.
     */
    private HelpSource createDialog() {
        HelpSource dialog = new ProtocolManagerFrame(getContext(), SequenceProtocolManager.this);
        dialog.setIconImage(IconLoader.getIcon("logo32.png").getImage());

        JPanel detailContainer = new JPanel(new BorderLayout());
        detailContainer.add(detailPanel, BorderLayout.CENTER);
        updateDetailPanel();

        JPanel topPanel = new JPanel(new TabOverlayLayout(2));
        topPanel.add(tabbedPane);
        if (!mammographyLayout) {
            topPanel.add(modalityCombo, TabOverlayLayout.OVERLAY_CONSTRAINT);
        }
        Container content = dialog.getContentPane();
        content.add(topPanel, BorderLayout.CENTER);
        content.add(detailContainer, BorderLayout.SOUTH);
        dialog.pack();
        DisplaySettings settings = getContext().getDisplaySettings();
        Dimension screen = GuiUtilities.getScreenSize();
        // Stored fractions are scaled by the current screen: a width fraction of 0.5 on a 1920
        // pixel screen gives 960 pixels. The size and location set here replace the packed size.
        dialog.setSize((int) (settings.getManagerWidth() * screen.getWidth()), (int) (settings.getManagerHeight() * screen.getHeight()));
        dialog.setLocation((int) (settings.getManagerX() * screen.getWidth()), (int) (settings.getManagerY() * screen.getHeight()));
        if (settings.isManagerMaximized()) {
            GuiUtilities.maximize(dialog);
        }
        return dialog;
    }

    private JTabbedPane createTabbedPane() {
        JTabbedPane pane = new JTabbedPane();
        pane.setFont(pane.getFont().deriveFont(FONT_SIZE));
        pane.addTab(PROTOCOLS_TAB, protocolsPanel);
        pane.addTab(STEPS_TAB, stepsPanel);
        pane.addTab(VIEWS_TAB, viewsPanel);
        // Switching tabs swaps the detail area to the new tab's selection.
        pane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                refreshDetailPanel(SequenceProtocolManager.this);
            }
        });
        return pane;
    }

    /**
     * True only when exactly one modality is configured and it is MG.
     */
    private static boolean isMammography(ProtocolRepository aContext) {
        Set modalities = ModalitySupport.getConfiguredModalities(aContext);
        if ((modalities.size() == 1) && modalities.contains(NameFormatter.MG)) {
            return true;
        }
        return false;
    }

    private JComboBox createModalityCombo() {
        // Entries are the configured modalities sorted by NameFormatter's comparator. The current
        // modality is still null when this runs during construction.
        List list = CollectionUtilities.sort(ModalitySupport.getConfiguredModalities(context), NameFormatter.comparator());
        final JComboBox combo = new JComboBox(list.toArray());
        combo.setFont(combo.getFont().deriveFont(FONT_SIZE));
        combo.setSelectedItem(getCurrentModality());
        combo.setMaximumRowCount(24);
        combo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // With unsaved edits and a different modality chosen, a declined confirmation puts
                // the current modality back in the combo. That fires this listener again; the
                // selection now matches the current modality, so the else branch runs and
                // selectModality returns early. Otherwise the chosen modality is loaded without a
                // forced reload.
                combo.hidePopup();
                NameFormatter selected = (NameFormatter) combo.getSelectedItem();
                if (isSuppressedFor(SequenceProtocolManager.this)
                        && (selected != getCurrentModalityOf(SequenceProtocolManager.this))
                        && !confirmDiscard(getContextOf(SequenceProtocolManager.this), "Change Modality to " + selected.getName())) {
                    combo.setSelectedItem(getCurrentModalityOf(SequenceProtocolManager.this));
                } else {
                    selectModalityOf(SequenceProtocolManager.this, selected, false);
                }
            }
        });
        return combo;
    }

    /**
     * True only when the user answers Yes. The dialog's parent is the open manager frame, or null
     * when none is found.
     */
    private static boolean showDiscardDialog(ProtocolRepository aContext, String title) {
        return MultiMonitorOptionDialog.showConfirmDialog(
                findManagerFrame(aContext),
                "All unsaved changes will be lost.\nDo you want to continue?",
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Saves views, then steps, then protocols; the same callback starts each stage once the
     * previous save finishes. The one-element array lets the anonymous callback advance the stage.
     * A failed stage logs which stage failed and stops the chain, and a cancelled one stops it
     * silently.
     */
    private void refreshAll() {
        final RefreshStep[] refreshStep = {RefreshStep.REFRESH_VIEWS};
        AsyncReturn callBack = new AsyncReturn() {
            @Override
            public void set(AsyncResult asyncResult) {
                try {
                    // Rethrows the outcome of the save that just finished, so failure or
                    // cancellation skips starting the next stage.
                    asyncResult.get();
                    switch (refreshStep[0]) {
                    case REFRESH_VIEWS:
                        refreshStep[0] = RefreshStep.REFRESH_STEPS;
                        DebugUtilities.printTrace("Refreshed view descriptions. Refreshing step definitions.");
                        getStepsViewOf(SequenceProtocolManager.this).saveChanges(this);
                        break;
                    case REFRESH_STEPS:
                        refreshStep[0] = RefreshStep.REFRESH_PROTOCOLS;
                        DebugUtilities.printTrace("Refreshed step definitions. Refreshing protocols.");
                        getProtocolsViewOf(SequenceProtocolManager.this).saveChanges(this);
                        break;
                    case REFRESH_PROTOCOLS:
                        DebugUtilities.printTrace("Synchronized refresh of protocols, steps and views successful.");
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown RefreshStep: " + refreshStep[0]);

                    }
                } catch (CancellationException ce) {
                    // Do nothing, this callback has been cancelled.
                } catch (ExecutionException ee) {
                    String failedRefreshMsg = "Synchronized refresh of protocols, steps and views failed when refreshing ";
                    String additionalInfo = null;
                    switch (refreshStep[0]) {
                    case REFRESH_VIEWS:
                        additionalInfo = " views.";
                        break;
                    case REFRESH_STEPS:
                        additionalInfo = " steps.";
                        break;
                    case REFRESH_PROTOCOLS:
                        additionalInfo = " protocols.";
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown RefreshStep: " + refreshStep[0]);
                    }
                    DebugUtilities.printError(failedRefreshMsg + additionalInfo);
                }
            }
        };
        viewsView.saveChanges(callBack);
    }

    private int getMonitorCount() {
        return getContext().getDisplaySettings().getMonitorCount();
    }

    private boolean checkMonitorCount() {
        // A monitor count of zero from the layout profile blocks the manager with an error dialog.
        if (monitorCount == 0) {
            MultiMonitorOptionDialog.showMessageDialog(findManagerFrame(getContext()),
                    "Could not determine the number of configured monitors from the current layout profile.\n" + "Please select a layout profile corresponding to a layout template that has an assigned number of monitors and restart MelvaVo.",
                    isMammography(getContext()) ? MAMMOGRAPHY_MANAGER_TITLE : PROTOCOL_MANAGER_TITLE, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private ProtocolLibraryController createProtocolsView(NameFormatter modality) {
        // Editing is allowed only for users holding MANAGE_PROFILE_TEMPLATES; the steps and views
        // panels check the same privilege.
        boolean canChange = getContext().getUser().getPrivileges().getPrivilegeList()
                .contains(PrivilegeSet.MANAGE_PROFILE_TEMPLATES);
        // Layout preferences are looked up by the modality's label, after
        // ModalitySupport.checkModality has been run on that modality.
        PreferenceNodeInterface layoutManager = getContext().getDisplaySettings().getLayoutPreferences(getLayoutName(modality));
        return new ProtocolLibraryController(getContext(), layoutManager, getModalityData(modality), protocolStore, canChange, monitorCount);
    }

    private DisplayHost getModalityData(NameFormatter modality) {
        return context.getDataHost(modality);
    }

    private String getLayoutName(NameFormatter modality) {
        ModalitySupport.checkModality(modality, context);
        return LayoutProtocolStore.getModalityLabel(modality);
    }

    private StepPanel createStepsView(NameFormatter modality) {
        boolean canChange = getContext().getUser().getPrivileges().getPrivilegeList()
                .contains(PrivilegeSet.MANAGE_PROFILE_TEMPLATES);
        return StepPanel.newPanel(getModalityData(modality), canChange, monitorCount);
    }

    private ViewLibraryPanel createViewsView(NameFormatter modality) {
        boolean canChange = getContext().getUser().getPrivileges().getPrivilegeList()
                .contains(PrivilegeSet.MANAGE_PROFILE_TEMPLATES);
        return ViewLibraryPanel.create(getModalityData(modality), canChange);
    }

    /**
     * Post-increment: returns the count from before the change, as endSuppress does for its
     * decrement.
     */
    public static int beginSuppress(SequenceProtocolManager aManager) {
        return aManager.suppressCount++;
    }

    public static int endSuppress(SequenceProtocolManager aManager) {
        return aManager.suppressCount--;
    }

    /**
     * These static accessors let the anonymous listeners and ProtocolManagerFrame reach this
     * instance's state.
     */
    public static String getTitleFor(ProtocolRepository aContext) {
        return getTitleForContext(aContext);
    }

    public static boolean isSuppressedFor(SequenceProtocolManager aManager) {
        return aManager.isSuppressed();
    }

    public static boolean confirmDiscard(ProtocolRepository aContext, String title) {
        return showDiscardDialog(aContext, title);
    }

    public static void refreshDetailPanel(SequenceProtocolManager aManager) {
        aManager.updateDetailPanel();
    }

    public static NameFormatter getCurrentModalityOf(SequenceProtocolManager aManager) {
        return aManager.getCurrentModality();
    }

    public static ProtocolRepository getContextOf(SequenceProtocolManager aManager) {
        return aManager.getContext();
    }

    public static void selectModalityOf(SequenceProtocolManager aManager, NameFormatter modality, boolean reload) {
        aManager.selectModality(modality, reload);
    }

    public static StepPanel getStepsViewOf(SequenceProtocolManager aManager) {
        return aManager.stepsView;
    }

    public static ProtocolLibraryController getProtocolsViewOf(SequenceProtocolManager aManager) {
        return aManager.protocolsView;
    }

}
