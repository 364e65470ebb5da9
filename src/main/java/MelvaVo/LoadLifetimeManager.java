/*
 * Tracks what one Viewer has loaded: the associated workflow item, its LoadContext, the
 * RelevantPriorManager for that order, and two sets of series uids that are loading or waiting to
 * load. Loading a workflow item runs on the event thread. It validates the series, fires an
 * order-close event when the item differs, and resets all load state by clearing the series sets,
 * dropping the prior manager, closing the context, resetting the layout and replacing the model's
 * series. It then associates the new item, which fetches and listens to a prior manager and fires
 * a WorkflowItemEvent. Listeners built in the constructor turn prior-relevance, candidate-patient,
 * series and prior events into viewer events, layout updates or series opens.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.worklist.integration.CandidatePatientIdManager;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklist.integration.RelevantPriorManagerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public class LoadLifetimeManager {
    private final Viewer viewer;
    private final EventListener seriesEventListener;
    private final EventListener priorEventListener;
    private final StatusListener loadListener;
    /**
     * Holds IdValidator.NULL_ID while nothing is associated; IdValidator.hasRelevantOrder on this
     * value decides whether an order is open.
     */
    private UniversalWorkflowItemId workflowItemId;
    /**
     * Null until associateLoad runs; resetLoad closes it and sets it back to null.
     */
    private LoadContext loadContext;

    /**
     * Series uid strings. SeriesLoadListener adds one on a load error and removes it once the
     * series loads; resetLoad clears the set.
     */
    private final Set seriesInLoad;
    private final Set seriesPendingLoad;
    private final RelevantPriorManagerListener priorManagerListener;
    private final CandidatePatientIdManager.CandidatePatientRelevancyListener candidatePatientListener;
    /**
     * Null whenever no order is associated, so callers of getRelevantPriorManager must handle
     * null.
     */
    private volatile RelevantPriorManager relevantPriorManager;

    public LoadLifetimeManager(Viewer viewer) {
        this.workflowItemId = IdValidator.NULL_ID;
        this.seriesInLoad = new HashSet();
        this.seriesPendingLoad = new HashSet();
        this.viewer = viewer;
        this.loadListener = createLoadListener();
        this.priorEventListener = createPriorEventListener();
        this.seriesEventListener = createSeriesEventListener();
        this.relevantPriorManager = null;
        this.priorManagerListener = createPriorManagerListener();
        this.candidatePatientListener = createCandidatePatientListener();
        // Registered only after every field is set, because the handler calls back into
        // updateExistsOnPacs on this object.
        viewer.addLoadHandler(createLifetimeListener());
    }

    private ViewerLoader createLifetimeListener() {
        return new ViewerLoader() {
            @Override
            public Cancellable load(Viewer viewer, LoadRequestType requestType, List series, List notes) {
                // Typed load requests get no work here and an empty cancellable.
                return Cancellable.NULL_INSTANCE;
            }

            @Override
            public Cancellable load(Viewer viewer, List series, List notes) {
                // Each untyped load refreshes the prior manager's exists-on-PACS set from the
                // model's studies.
                updateExistsOnPacs();
                return Cancellable.NULL_INSTANCE;
            }
        };
    }

    /**
     * Does nothing without a prior manager; otherwise each model study is converted to a
     * SimpleOrderId and the list is passed on as a HashSet, so equal ids collapse.
     */
    public void updateExistsOnPacs() {
        RelevantPriorManager prm = getRelevantPriorManager();
        if (prm == null) {
            return;
        }
        Transformer toSimpleOrderId = new Transformer() {
            @Override
            public Object transform(Object input) {
                return new SimpleOrderId((SessionStudy)input);
            }
        };
        List simpleOrderIds =
            CollectionUtilities.collectIgnoreNull(viewer.getModel().getStudies(), toSimpleOrderId);

        prm.setExistsOnPacs(new HashSet(simpleOrderIds));
    }

    @Deprecated
    private void loadSeriesList(List seriesList, boolean viewerOnly, LoadContext loadContext) {
        SimpleOrderId item = IdValidator.getFirstItem(seriesList);
        if (!loadFromAccession(item, seriesList, loadContext, viewerOnly)) {
            return;
        }

        getLayoutManager().loadPriors(seriesList, getOrderId());
        notifyLoadedSeries(seriesList);
    }

    public void verifyLoadContext(LoadContext loadContext) {
        // Compares by identity, so an equal but distinct LoadContext still fails.
        if (loadContext != this.loadContext) {
            throw new IllegalStateException("Tried to layout with a different LoadContext.");
        }
    }

    public LoadContext getLoadContext() {
        return loadContext;
    }

    public RelevantPriorManager getRelevantPriorManager() {
        return relevantPriorManager;
    }

    private void setRelevantPriorManager(OrderId order) {
        relevantPriorManager = viewer.getContext().getPriorService().getRelevantPriorManager(order);
        // Does this have to be done on the EDT?
        getRelevantPriorManager().removeListener(priorManagerListener);
        // Removing before adding keeps a manager that is returned again from getting the same
        // listener registered twice.
        getRelevantPriorManager().addListener(priorManagerListener);

        getRelevantPriorManager().getCandidatePatientIdManager().removeListener(candidatePatientListener);
        getRelevantPriorManager().getCandidatePatientIdManager().addListener(candidatePatientListener);
    }

    private RelevantPriorManagerListener createPriorManagerListener() {
        return new RelevantPriorManagerListener() {
            @Override
            public void orderStatusChanged() {
                DebugManager.getDefault().printTrace("LoadLifetimeManager: Prior relevancy data changed");
                getViewerOf(LoadLifetimeManager.this).fireEvent(new ViewerEvent(getViewerOf(LoadLifetimeManager.this)));
                getLayoutManagerOf(LoadLifetimeManager.this).applyPriorsIfEmpty();
            }
        };
    }

    private CandidatePatientIdManager.CandidatePatientRelevancyListener createCandidatePatientListener() {
        return new CandidatePatientIdManager.CandidatePatientRelevancyListener() {
            @Override
            public void candidatePatientRelevancyChanged(String patientId, boolean isRelevant) {
                DebugManager.getDefault().printTrace("LoadLifetimeManager: candidate patient relevancy changed");
                getViewerOf(LoadLifetimeManager.this).fireEvent(new ViewerEvent(getViewerOf(LoadLifetimeManager.this)));
                getLayoutManagerOf(LoadLifetimeManager.this).applyPriorsIfEmpty();
            }
        };
    }

    public void replaceLoadContext(LoadContext loadContext) {
        // Requires a different context object and an associated item. The old context is closed,
        // then the same item is re-associated, which fetches the prior manager again and fires a
        // WorkflowItemEvent without resetting series or layout.
        if (loadContext == this.loadContext) {
            throw new IllegalStateException("Can't associate this new load because it's the same as the current load.");
        }
        if (!IdValidator.hasRelevantOrder(getWorkflowItemId())) {
            throw new IllegalStateException("Can't replace a load context if the frame" +
                "is not associated.");
        }
        if (this.loadContext != null) {
            this.loadContext.close();
        }
        associateLoad(getWorkflowItemId(), loadContext);
    }

    /**
     * @deprecated Please use {@link #loadWorkflowItem(UniversalWorkflowItemId, List, LoadContext, boolean) loadWorkflowItem} for loading your workflow items.
     */
    @Deprecated
    private boolean loadFromAccession(SimpleOrderId order, List unreleasedSeries, LoadContext loadContext, boolean viewerOnly) {
        UniversalWorkflowItemId item =
            new UniversalWorkflowItemId(order.getAccessionNumber(), order.getPatientId(), order.getStudyInstanceUid());
        return loadWorkflowItem(item, unreleasedSeries, loadContext, viewerOnly);
    }

    private boolean loadWorkflowItem(UniversalWorkflowItemId item, List unreleasedSeries, LoadContext loadContext, boolean viewerOnly) {
        // Must be on the event dispatch thread. When validation fails it returns false and leaves
        // all state untouched.
        EventQueueUtilities.ensureEventDispatcherThread();
        if (!loadIntoLayout(item, unreleasedSeries, viewerOnly)) {
            return false;
        }
        associateLoad(item, loadContext);
        return true;
    }

    public boolean associateWorkflowItem(UniversalWorkflowItemId item, LoadContext loadContext) {
        // With an empty series list and viewerOnly true, the reset inside loadIntoLayout leaves
        // the model holding no series before the item is associated.
        return loadWorkflowItem(item, Collections.EMPTY_LIST, loadContext, true);
    }

    private void associateLoad(UniversalWorkflowItemId item, LoadContext loadContext) {
        // The id is set first because getOrderId derives the prior manager's order from it, and
        // the event fires last so listeners see complete state.
        setWorkflowItemId(item);
        setRelevantPriorManager(getOrderId());
        this.loadContext = loadContext;
        WorkflowItemEvent.fire(viewer, loadContext);
    }

    private void setWorkflowItemId(UniversalWorkflowItemId item) {
        workflowItemId = item;
    }

    public String getPatientName() {
        // Empty string when no context is associated.
        return (getLoadContext() == null) ? "" : getLoadContext().getPatientName();
    }

    private void clearSeries() {
        seriesPendingLoad.clear();
        seriesInLoad.clear();
    }

    public void addSeriesInLoad(String seriesId) {
        seriesInLoad.add(seriesId);
    }

    public void removeSeriesInLoad(String seriesId) {
        seriesInLoad.remove(seriesId);
    }

    public void addSeriesPendingLoad(String seriesId) {
        seriesPendingLoad.add(seriesId);
    }

    public void removeSeriesPendingLoad(String seriesId) {
        seriesPendingLoad.remove(seriesId);
    }

    public Set getSeriesInLoad() {
        return CollectionUtilities.finalSet(seriesInLoad);
    }

    public Set getSeriesPendingLoad() {
        return CollectionUtilities.finalSet(seriesPendingLoad);
    }

    public List getRelevantSeries(boolean viewerOnly) {
        // Passes an empty list, so the result comes only from IdValidator.getRelevantItems on the
        // viewer.
        return IdValidator.getRelevantItems(viewer, Collections.EMPTY_LIST, viewerOnly);
    }

    public EventListener getSeriesEventListener() {
        return seriesEventListener;
    }

    public EventListener getPriorEventListener() {
        return priorEventListener;
    }

    public void openSeries(List unreleasedSeries, LoadContext loadContext) {
        viewer.prepareLayout();

        // Series store not initialized yet: load the series list directly
        if (!viewer.getModel().hasSeries()) {
            loadSeriesList(unreleasedSeries, true, loadContext);
            return;
        }
        
        // Otherwise the series join the current load. The caller's list is sorted in place by
        // OrderComparator, so it must be modifiable.
        updateExistsOnPacs();
        
        setRelevantOrders(unreleasedSeries);
        Collections.sort(unreleasedSeries, OrderComparator.INSTANCE);
        getLayoutManager().setLayoutStudies(unreleasedSeries);
        notifyLoadedSeries(unreleasedSeries);
    }

    private void setRelevantOrders(List series) {
        // Relies on a current prior manager, since prm is dereferenced without a null check. Each
        // series uid maps to TRUE, and duplicate uids give one entry.
        RelevantPriorManager prm = getRelevantPriorManager();
        Map relevance = new HashMap();
        for (Iterator i = series.iterator(); i.hasNext();) {
            SessionSeries s = (SessionSeries)i.next();
            relevance.put(s.getSeriesUid(), Boolean.TRUE);
        }
        prm.setRelevant(relevance);

    }

    private void notifyLoadChanged() {
        viewer.notifyViewerChanged();
    }

    /** The order shown so far closes unless the item loaded is the same order. */
    private boolean loadIntoLayout(UniversalWorkflowItemId item, List unreleasedSeries, boolean viewerOnly) {
        // A failed validation returns false before any state changes. A successful one always
        // resets the load, even when the item is the same order.
        if (!viewer.validateSeries(unreleasedSeries, viewerOnly)) {
            return false;
        }

        if (!WorkflowItemIds.isSameItem(item, getWorkflowItemId())) {
            closeOrder();
        }
        resetLoad(unreleasedSeries, true);
        return true;
    }

    /**
     * The viewer's order closes: the session's listeners hear it removed, and the workflow closes
     * it (OrderEventConverter), its dictation among the rest.
     */
    public void closeOrder() {
        // Fires nothing when the current id has no relevant order.
        if (IdValidator.hasRelevantOrder(getWorkflowItemId())) {
            viewer.fireEvent(new OneViewEvent(viewer, 2, getWorkflowItemId(), false));
        }
    }

    public void closeLoad() {
        // Empties the model's series and passes false as the first-study-open flag.
        resetLoad(Collections.EMPTY_LIST, false);
    }

    private void resetLoad(List unreleasedSeries, boolean firstStudyOpen) {
        clearSeries();
        // The prior manager is removed using getOrderId before the id is set to NULL_ID below;
        // reversing the order would remove the wrong order's manager.
        if (IdValidator.hasRelevantOrder(getWorkflowItemId())) {
            DebugManager.getDefault().printTrace("====[ Closing Order: " + getWorkflowItemId() + " ]====");
            if (getRelevantPriorManager() != null) {
                getRelevantPriorManager().removeListener(priorManagerListener);
            }
            viewer.getContext().getPriorService().removeRelevantPriorManager(getOrderId());
            relevantPriorManager = null;
        }

        viewer.fireEvent(new WorkflowEvent(viewer, firstStudyOpen));

        List releasedSeries = IdValidator.getValues(unreleasedSeries);

        if (loadContext != null) {
            loadContext.close();
            loadContext = null;
        }

        setWorkflowItemId(IdValidator.NULL_ID);

        getLayoutManager().reset();
        notifyLoadChanged();

        // The shared relevant-prior loader is cleared only when no other VIEWER frame still has an
        // order open.
        if (isNoOtherViewerShowingOrder()){
            viewer.getContext().getRelevantPriorLoader().clear();
        }
        viewer.getModel().replaceSeries(releasedSeries);
        DebugDumper.dumpDiagnostics("RESET LAYOUT MANAGER");
    }

    private boolean isNoOtherViewerShowingOrder() {
        // Skips frames that are not VIEWER and skips this viewer. For example, with two VIEWER
        // frames where the other has an order, it returns false and the loader is kept.
        for (Viewer v : viewer.getContext().getViewers()) {
            if (!v.getFrameType().equals(FrameType.VIEWER)) {
                continue;
            }
            LoadLifetimeManager llm = v.getLoadManager();

            if (IdValidator.hasRelevantOrder(llm.getWorkflowItemId()) && v != viewer) {
                return false;
            }
        }

        return true;
    }

    private void notifyLoadedSeries(List unreleasedSeries) {
        // An empty list neither notifies the viewer nor posts keys.
        if (unreleasedSeries.isEmpty()) {
            return;
        }

        notifyLoadChanged();
        viewer.getContext().post(IdValidator.getKeys(unreleasedSeries));
    }

    private EventListener createSeriesEventListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject event) {
                // Ignores other event types and series uids that the model does not hold; a match
                // updates the layout with a one-element list.
                if (!(event instanceof CollectedItemsRecord)) {
                    return;
                }
                String sitem = ((CollectedItemsRecord)event).getSeriesUid();
                SessionSeries series = getViewerOf(LoadLifetimeManager.this).getModel().findSeries(sitem);
                if (series == null) {
                    return;
                }
                List seriesList = CollectionUtilities.finalList(new SessionSeries[] {series});
                getLayoutManagerOf(LoadLifetimeManager.this).updateLayoutList(seriesList);
            }
        };
    }

    private EventListener createPriorEventListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject event) {
                // The cast is unconditional, so only PriorRelevanceEvent objects may reach this
                // listener.
                PriorRelevanceEvent priorEvent = (PriorRelevanceEvent)event;
                if (!isRelevantEvent(priorEvent)) {
                    return;
                }

                String uid = priorEvent.getSeriesUid();
                // A series acquired here is released in the finally block, so the reference stays
                // balanced even when adding or opening throws.
                SessionSeries relevantSeries = getViewerOf(LoadLifetimeManager.this).getContext().getSeriesSet().acquireSeries(uid);
                if (relevantSeries == null) {
                    return;
                }

                try {
                    getViewerOf(LoadLifetimeManager.this).getModel().addSeries(relevantSeries);

                    // The series is always added to the model, but it is opened only when the
                    // event's order is among the related studies of the current workflow item.
                    if (isOrderRelevant(priorEvent.getOrderId())) {
                        LoadLifetimeManager.this.openSeries(ImmutableList.of(relevantSeries));
                    }
                } finally {
                    relevantSeries.release();
                }
             }

            private boolean isRelevantEvent(PriorRelevanceEvent priorEvent) {
                // Relevant only with an open order and a patient id that is either loaded in the
                // model or a candidate of the prior manager.
                if (!IdValidator.hasRelevantOrder(getWorkflowItemId())) {
                    return false;
                }
                String patientId = priorEvent.getPatientId();
                return getLoadedPatientIds().contains(patientId) || getCandidateIds().contains(patientId);
            }

            private ImmutableSet getLoadedPatientIds() {
                ImmutableSet.Builder builder = ImmutableSet.builder();
                for (SeriesSetPatient patient : (List<SeriesSetPatient>) getViewerOf(LoadLifetimeManager.this).getModel().getPatients()) {
                    builder.add(patient.getPatientId());
                }
                return builder.build();
            }

            private ImmutableSet getCandidateIds() {
                Set candidates = getPriorManagerOf(LoadLifetimeManager.this).getCandidatePatientIdManager().getCandidatePatientIds();
                // A null candidate set is treated as empty.
                return candidates == null ? ImmutableSet.of() : ImmutableSet.copyOf(candidates);
            }

            private boolean isOrderRelevant(OrderId loadedOrder) {
                return PriorStudyGrouper.getRelatedStudyIds(getWorkflowItemId()).contains(loadedOrder);
            }
        };
    }

    public StatusListener getLoadListener() {
        return loadListener;
    }
    
    private StatusListener createLoadListener() {
        // The listener keeps this manager so that load callbacks can update its series sets and
        // layout.
        return new SeriesLoadListener(this);
    }

    private OrderId getOrderId() {
        // Derived from the current id, so after a reset it reflects NULL_ID.
        return IdValidator.toOrderId(getWorkflowItemId());
    }

    public UniversalWorkflowItemId getWorkflowItemId() {
        return workflowItemId;
    }

    /**
     * Elements must be SessionSeries. Already-loaded series are skipped, and nothing is requested
     * when every series is loaded.
     */
    public void openSeries(List series) {
        List<SessionSeries> toOpen = new ArrayList<SessionSeries>();
        for (SessionSeries s : (List<SessionSeries>)series) {
            if (!s.isLoaded()) {
                toOpen.add(s);
            }
        }

        if (toOpen.isEmpty()) {
            return;
        }

        ViewerSeriesLoader.loadSeries(viewer, toOpen);
    }

    private HangingProtocolController getLayoutManager() {
        return viewer.getHangingProtocolController();
    }

    /**
     * These static accessors give the anonymous listeners and SeriesLoadListener access to private
     * state.
     */
    public static Viewer getViewerOf(LoadLifetimeManager mgr) {
        return mgr.viewer;
    }

    public static HangingProtocolController getLayoutManagerOf(LoadLifetimeManager mgr) {
        return mgr.getLayoutManager();
    }

    public static RelevantPriorManager getPriorManagerOf(LoadLifetimeManager mgr) {
        return mgr.relevantPriorManager;
    }
   
    public static void loadPatientNameOf(LoadLifetimeManager mgr) {
        mgr.loadPatientName();
    }
    
    private void loadPatientName() {
        // Fills the name only when it is blank, taking it from the current layout study's
        // listener; otherwise it logs a warning and leaves the context unchanged.
        if (!StringCheck.isStringBlank(getPatientName())) {
            return;
        }
        SessionStudy layoutStudy = getLayoutManager().getCurrentStudy();
        if (layoutStudy != null) {
            if (layoutStudy.getListener() != null) {
                loadContext.setPatientName(layoutStudy.getListener().getPatientName());
            } else {
                DebugManager.getDefault().printWarning("Could not find Patient in layout Study. Unable to load patient name in current LoadContext.");
            }
        } else {
            DebugManager.getDefault().printWarning("Could not find layout Study in LayoutManager. Unable to load patient name in current LoadContext.");
        }
    
    }
}
