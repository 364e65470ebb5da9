/*
 * Builds the view library screen: a split pane with the selectable view list beside a details
 * pane, under a titled header with the panel controller's component. A SelectionModel, supplied or
 * created, feeds both the details pane and this panel's own step listener. The RepositoryPanel
 * callbacks route each item event to a view method: added items go into the list, changed and
 * promoted items replace their entry, deleted ones are removed, and saving opens an editor panel.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Lists view items beside a details pane. The RepositoryPanel item callbacks cast each Identified to
 * StudyContext, so other StudyContext types fail with ClassCastException.
 */
public class ViewLibraryPanel
extends RepositoryPanel
{
    private static final String LIBRARY_TITLE = "View Library";
    private static final String LIBRARY_HINT = "Drag and drop view thumbnails to your steps.";
    public static final Dimension THUMBNAIL_SIZE = new Dimension(100, 100);

    private final JPanel contentPanel;
    private final StepCatalogPanel viewList;
    private final DetailsPane libraryTree;

    /**
     * Builds the panel with no selection model and an empty hint. Unlike createWithTargets, it
     * does not show its content yet.
     */
    public static ViewLibraryPanel create(DisplayHost host, boolean editMode)
    {
        return new ViewLibraryPanel(host, null, editMode, "");
    }

    public static ViewLibraryPanel createWithTargets(DisplayHost host, SelectionModel model, boolean editMode)
    {
        ViewLibraryPanel panel = new ViewLibraryPanel(host, model, editMode, LIBRARY_HINT);
        panel.showDefaultContent();
        return panel;
    }

    private ViewLibraryPanel(DisplayHost host, SelectionModel model, boolean editMode, String hint)
    {
        // The step kind is picked from the caller's model before a null model is replaced, so
        // create() still ends up NON_PROTOCOL even though it gets a fresh SelectionModel.
        super(host, host.getOverlay(), editMode, model == null ? StepKind.NON_PROTOCOL : StepKind.NONE, "View");
        if(model == null)
        {
            model = new SelectionModel();
        }
        // The list and the details pane are made before the listeners are added and before
        // buildPanel, which places both in the split pane. refreshAll runs last, once everything
        // exists.
        this.viewList = new StepCatalogPanel(model, getDataSource().getLayout() + " Views", hint);
        this.libraryTree = new DetailsPane(getDataSource().getLayout());
        model.addListener(this.libraryTree.createListener());
        model.addListener(this.createListener());
        this.contentPanel = buildPanel();
        refreshAll();
    }

    @Override
    public JComponent getContentComponent()
    {
        return this.contentPanel;
    }

    @Override
    public void setFilters(Map filters)
    {
        // Expects Collections under LibraryAccessLevel.PRIVATE and LibraryAccessLevel.PUBLIC. A missing key
        // passes null on to the list.
        viewList.addItemsFrom((Collection)filters.get(LibraryAccessLevel.PRIVATE), (Collection)filters.get(LibraryAccessLevel.PUBLIC));
    }

    private StepListener createListener()
    {
        return new StepListener(){
            @Override
            public void onClear()
            {
                // Both callbacks, clearing and stepping, end in closeView(true) through the static
                // helpers.
                setLibraryEnabled(ViewLibraryPanel.this, true);
            }

            @Override
            public void onStep(SelectableItem item)
            {
                setLibraryVisible(ViewLibraryPanel.this, true);
            }
        };
    }

    private JPanel buildPanel()
    {
        JComponent component = libraryTree.getComponent();
        // Pinning the details pane's minimum to its preferred size keeps the divider from
        // squeezing it. A resize weight of 1 gives all extra width to the view list on the left.
        component.setMinimumSize(component.getPreferredSize());
        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, viewList.getView(), libraryTree.getComponent());
        pane.setResizeWeight(1);
        return ViewEditorPanels.createNorthCenterPanel(LIBRARY_TITLE, getController().getComponent(), pane);
    }
    
    /**
     * This overload opens an editor panel for the view and hands it the AsyncReturn. The
     * one-argument overload only adds the view to the list.
     */
    public void addView(StudyContext view, AsyncReturn ar)
    {
        showContent(new ViewEditorPanel(getDataSource().getLayout(), ar, view).getPanel());
    }

    public void addView(StudyContext view)
    {
        viewList.addItem(view);
    }

    public void editView(StudyContext view)
    {
        // Edit and copy both replace the list entry; the flag is false for an edit and true for a
        // copy.
        viewList.replaceItem(view, false);
    }

    public void copyView(StudyContext view)
    {
        viewList.replaceItem(view, true);
    }

    @Override
    public SelectableItem getItemTree()
    {
        return viewList.getSelected();
    }

    public void removeView(StudyContext view)
    {
        viewList.removeItem(view);
    }

    @Override
    public Collection getAllItems()
    {
        // No selection gives the shared empty list. Otherwise the selected item tree is passed to
        // CollectionUtilities.finalList.
        if(getItemTree() == null)
        {
            return Collections.EMPTY_LIST;
        }
        return CollectionUtilities.finalList(getItemTree());
    }

    public StudyContext renameViewTo(StudyContext view, String newName)
    {
        // Renaming always throws, so renameItem does too.
        throw new UnsupportedOperationException("Rename view is not yet implemented");
    }

    public StudyContext cloneView(StudyContext view)
    {
        return ViewStates.copy(view);
    }

    public StudyContext asView(StudyContext view)
    {
        return view;
    }
    
    @Override
    public StudyContext getParentItem(Identified view)
    {
        // asView returns its argument unchanged, so the parent item is the view itself.
        return asView((StudyContext)view);
    }

    @Override
    public void onItemDeleted(Identified view)
    {
        removeView((StudyContext)view);
    }

    @Override
    public void onItemPromoted(Identified view)
    {
        copyView((StudyContext)view);
    }

    @Override
    public void onItemChanged(Identified view)
    {
        editView((StudyContext)view);
    }

    @Override
    public void onItemAdded(Identified view)
    {
        addView((StudyContext)view);
    }

    @Override
    public StudyContext duplicateItem(Identified view)
    {
        return cloneView((StudyContext)view);
    }

    @Override
    public StudyContext renameItem(Identified viewState, String proposedName)
    {
        return renameViewTo((StudyContext)viewState, proposedName);
    }

    @Override
    public void saveItem(Identified item, AsyncReturn ar)
    {
        addView((StudyContext)item, ar);
    }
    
    public static void setLibraryEnabled(ViewLibraryPanel panel, boolean enabled)
    {
        panel.closeView(enabled);
    }

    public static void setLibraryVisible(ViewLibraryPanel panel, boolean state)
    {
        panel.closeView(state);
    }
}
