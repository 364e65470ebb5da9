/*
 * Runs a master-detail search for teaching collections. The master table lists the collections a
 * search finds, and the detail table lists the cases of the selected collections.
 * onSearchPerformed clears both tables and runs the search on a cancellable worker, which on
 * success sets the case-series map and then the master rows; masterSelectionChange then rebuilds
 * the detail rows. The constructor that takes a SearchFrame also installs popup menus, publishes
 * the master table and listens for table selections, so the menu state follows whether exactly one
 * case is selected.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchModelProperty;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Table.TableSelectionEvent;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Worker.WorkerControllerUtilities;

import Viewer.TeachingFile.TeachingFileObjectType;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.datamodels.teachingfile.TeachingCollectionProperty;
import com.syrobex.teachingfile.TeachingFileServices;
import com.syrobex.teachingfile.TeachingFileServices2;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TeachingCollectionSearchPanel extends TeachingFileSearchPane {
    private static final String CASES_TITLE      = "Teaching Cases";
    private static final String COLLECTIONS_TITLE = "Teaching Collections";
    private static final String SEARCH_TITLE     = "Teaching Collection Search";
    
    /**
     * These properties go to the superclass with the collections title in both constructors.
     */
    public static final ModelProperty[] COLLECTION_PROPERTIES =
        new ModelProperty[] {TeachingCollectionProperty.CollectionId,
                             TeachingCollectionProperty.Description,
                             TeachingCollectionProperty.LastModifiedBy,
                             TeachingCollectionProperty.LastModifiedOn,
                             TeachingCollectionProperty.CreatedBy,
                             TeachingCollectionProperty.CreatedOn};
    
    /**
     * Case properties are reused from TeachingCaseSearchPanel, so changing them there changes this
     * panel too.
     */
    private static final ModelProperty[] CASE_PROPERTIES = TeachingCaseSearchPanel.CASE_PROPERTIES;
    
    /**
     * Set only by registerSelectionListener, so it stays null for panels built by the first
     * constructor.
     */
    private EventListener tableSelectionListener;
    /**
     * Passed to the access-level search; the second constructor always sets it to false.
     */
    private final boolean searchAllCollections;
    
    /**
     * This constructor installs no menus, no published table and no selection listener.
     */
    public TeachingCollectionSearchPanel(CaseModel caseModel, Set ownedCaseIdSet, boolean searchAllCollections) {
        super(SEARCH_TITLE, caseModel, ownedCaseIdSet, COLLECTIONS_TITLE, COLLECTION_PROPERTIES, CASES_TITLE, CASE_PROPERTIES);
        this.searchAllCollections = searchAllCollections;
    }
    
    public TeachingCollectionSearchPanel(CaseModel caseModel, SearchFrame eventPublisher) {
        // No owned case id set is passed on this path.
        super(SEARCH_TITLE, caseModel, null, COLLECTIONS_TITLE, COLLECTION_PROPERTIES, CASES_TITLE, CASE_PROPERTIES);
        this.searchAllCollections = false;
        // The case menu may be null when the publisher adds no items to it.
        setMasterPopupMenu(createCollectionMenu(eventPublisher));
        setDetailPopupMenu(createCaseMenu(eventPublisher, TeachingMenuTypes.COLLECTION_CASE_MENU));
        
        // Publishes the master table to the frame under the collection table key.
        eventPublisher.addPanelComponent(TeachingMenuTypes.COLLECTION_TABLE, getMasterDetailPanel().getMasterTable());
        
        // The listener is registered last, after both popup menus have been set.
        registerSelectionListener(eventPublisher);
    }
    
    /**
     * Search fields come from the collection search properties, while result fields use the
     * collection date properties.
     */
    public SearchModelProperty[] getSearchProperties() {
        return searchModel.getCollectionSearchProperties();
    }
    
    public SearchModelProperty[] getResultProperties() {
        return searchModel.getCollectionDateSearchProperties();
    }
    
    public String[] getQueryFields() {
        // This panel derives no collection names.
        return null;
    }
    
    private JPopupMenu createCollectionMenu(SearchFrame eventPublisher) {
        JPopupMenu caseMenu = new JPopupMenu("Case menu") {
            public void show(Component invoker, int x, int y) {
                // refresh the UI delegates before showing
                SwingUtilities.updateComponentTreeUI(this);
                super.show(invoker, x, y);
            }
        };
        // The menu is kept only when addMenu returns true; otherwise null is returned and no
        // master menu is installed.
        if (eventPublisher.addMenu(TeachingMenuTypes.COLLECTION_MENU, new MinimalJPopupMenuAdaptor(caseMenu))) {
            return caseMenu;
        }
        return null;
    }
    
    public void masterSelectionChange(Collection masterSelections) {
        // Detail rows are rebuilt on every master selection change, and an empty selection gives
        // an empty detail table.
        List cases = collectCases(masterSelections);
        getMasterDetailPanel().setDetailTableModel(cases);
    }
    
    /**
     * For example, collection A with cases 1 and 2 and collection B with cases 2 and 3 give the
     * cases 1, 2, 3.
     */
    private List collectCases(Collection collections) {
        // A LinkedHashSet drops cases shared by several collections and keeps first-seen order.
        Set ordered = new LinkedHashSet();
        for (Iterator t=collections.iterator(); t.hasNext();) {
            TeachingCollection coll = (TeachingCollection) t.next();
            for (Iterator s=coll.getCases().iterator(); s.hasNext();) {
                TeachingCase teachingCase = (TeachingCase) s.next();
                ordered.add(teachingCase);
            }
        }
        // The set is copied into an ArrayList because the method returns a List.
        List result = new ArrayList(ordered);
        return result;
    }
    
    public void masterDoubleClick(Collection selections) {
        // no-op
    }
    
    public void detailDoubleClick(Collection selections) {
        // Loads the case from getFirstCase into the current view and ignores the passed
        // selections.
        loadCase(getFirstCase(), LoadRequestType.LOAD_IN_CURRENT);
    }
    
    public Collection getSelectedSeries() {
        // This panel lists collections and cases, no series, so no series is ever selected.
        return Collections.EMPTY_SET;
    }
    
    public Collection getCases() {
        // Returns the detail table's current selection, not every listed case.
        return getMasterDetailPanel().getDetailSelections();
    }
    
    public void removeCasesFromCollections(Collection selectedCaseList) {
        // For example, if three collections are listed, all three are asked to remove the cases,
        // even when only one holds them.
        List allCollections = getMasterDetailPanel().getMasterRows();
        for (Iterator t=allCollections.iterator(); t.hasNext();) {
            TeachingCollection coll = (TeachingCollection) t.next();
            // Cases are removed from every listed collection, not just the selected ones, then the
            // table is refreshed.
            coll.removeCases(selectedCaseList);
        }
        // The table is refreshed once, after all the removals.
        getMasterDetailPanel().masterTableModelChanged();
    }
    
    public void onSearchPerformed(final Match match) {
        // Tables are cleared before the search starts, so the previous results are gone even if it
        // fails or is cancelled.
        clearTables();
        final String statusString = "Searching Teaching Files";
        // The worker uses the search model's context and shows a cancel control in this panel's
        // window; start launches it.
        WorkerControllerUtilities.createCancellableController(new TeachingFileWorker(searchModel.getContext()) {
            public Object execute(TeachingFileServices service) throws Exception {
                // Access levels are used only when owned case ids exist and the service supports
                // the newer interface.
                if (TeachingCollectionSearchPanel.this.accessLevels != null && service instanceof TeachingFileServices2) {
                    // The third argument reads searchAllCollections through the static accessor.
                    return ((TeachingFileServices2)service).searchCollectionsWithAccessLevels(
                            match, TeachingCollectionSearchPanel.this.getAccessLevelNames(), isSearchAllCollections(TeachingCollectionSearchPanel.this)
                    );
                } else {
                    return service.searchCollections(match);
                }
            }
            public void handleCancel() {
            }
            public void handleSuccess(Object value) {
                // The worker result is cast to SearchResult, so both service calls must return
                // that type.
                SearchResult result = (SearchResult) value;
                // The case-series map is set before the table model, so it is ready when rows
                // appear.
                TeachingCollectionSearchPanel.this.setSeriesMap(result.getCaseSeriesMap());
                getMasterDetailPanel().setMasterTableModel(result.getCollections());
            }
            public void handleException(Exception e) {
                // The exception and a general message are turned into the text that
                // showSearchError displays.
                String errorMessage = toUserMessage(e,"Error searching teaching collections.");
                showSearchError(TeachingCollectionSearchPanel.this, errorMessage, "Error Searching Teaching Files", e);
            }
        }, SwingUtilities.windowForComponent(this), IconLoader.getIcon("connect-to-server.png"), statusString).start();
    }
    
    /**
     * Identifies the objects this panel lists as teaching collections.
     */
    public TeachingFileObjectType getObjectType() {
        return TeachingFileObjectType.TEACHING_COLLECTION;
    }
    
    
    private void registerSelectionListener(SearchFrame eventPublisher) {
        tableSelectionListener = new EventListener() {
            public void eventReceived(EventObject eobj) {
                // The cast assumes every selection event the publisher delivers comes from a
                // JTable.
                JTable source = (JTable)eobj.getSource();
                if (source == getMasterDetailPanel().getDetailTable()) {
                    Collection selections = getMasterDetailPanel().getDetailSelections();
                    // Single-selection state follows the detail table only; master table selection
                    // events are ignored.
                    boolean singleSelection = selections.size() == 1;
                    // For example, selecting one case enables the menu, and selecting zero or two
                    // cases disables it.
                    setMenuEnabled(singleSelection);
                }
            }
        };
        eventPublisher.addEventListener(TableSelectionEvent.class, tableSelectionListener);
    }
    
    /**
     * This static accessor lets the worker in onSearchPerformed read the flag.
     */
    public static boolean isSearchAllCollections(TeachingCollectionSearchPanel collectionSearchPanel) {
        return collectionSearchPanel.searchAllCollections;
    }

    /**
     * Lets the worker's error handler call showError on this panel.
     */
    public static void showSearchError(TeachingCollectionSearchPanel collectionSearchPanel, String errorMessage, String title, Throwable e) {
        collectionSearchPanel.showError(errorMessage, title, e);
    }
}
