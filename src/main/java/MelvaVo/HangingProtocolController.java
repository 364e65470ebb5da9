/*
 * Coordinates which studies are loaded and which hanging protocol lays them out. A load snapshots
 * history, recreates the protocol matcher, and opens the order's series. It then matches a
 * protocol asynchronously; that callback starts asynchronous prior matching, whose callback calls
 * applyTimelines. applyTimelines stores the original timeline (all matched priors, whose last
 * study is the current study) and the applied timeline (priors filtered by the protocol). It then
 * opens the prior series and replaces the LayoutView. The public timeline switches reuse that same
 * path and throw IllegalStateException while the relevant timeline is still PriorResult.EMPTY.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Controls the active set of studies and the hanging protocol that is being used to display them.
 */
public class HangingProtocolController {
    /**
     * Viewer that supplies history, model, settings and event dispatch; both helpers below are
     * built from it.
     */
    private final Viewer context;
    /**
     * Opens series for display and owns the load context that every async match request is
     * registered with.
     */
    private final LoadLifetimeManager orderRequests;
    /**
     * Timelines start as the shared PriorResult.EMPTY instance, and public methods test for it by
     * identity (==) to detect that nothing has been loaded yet.
     */
    private StudyMatchResult originalTimeline = PriorResult.EMPTY;
    private StudyMatchResult appliedTimeline = PriorResult.EMPTY;
    private StudyMatchResult priorProtocolTimeline = PriorResult.EMPTY;
    /**
     * Starts as a null viewer layout and is replaced only through setLayoutState.
     */
    private LayoutView layoutState = StudyViewUtilities.createNullViewerLayout();
    private final ProcessorChain imageLoader;

    /**
     * Recreated on every load so it is bound to the patient current at that moment; null after
     * reset, which getMatchedPriors checks.
     */
    private ViewingFrameLayoutMatcher protocolMatcher;

    /**
     * Read by applyLayout when constructing the layout, so it must be set before applyLayout runs.
     */
    private boolean useDefaultProtocol;

    /**
     * The null check comes first because both helpers are constructed from the context.
     */
    public HangingProtocolController(Viewer context) {
        Preconditions.checkNotNull(context);
        this.context = context;
        this.orderRequests = new LoadLifetimeManager(getContext());
        this.imageLoader = new ProcessorChain(getContext());
    }

    private Viewer getContext() {
        return context;
    }

    public LoadLifetimeManager getOrderRequests() {
        return orderRequests;
    }

    /**
     * Mammography (MG) studies get a series loader primed with the locations of the study's and
     * its priors' series; every other modality gets a fresh empty CachingLookup.
     */
    private KvCollectionAccess chooseMatchSet(SessionStudy currentStudy) {
        if (currentStudy.getModalities().contains(NameFormatter.MG)) {
            return buildPriorSet(currentStudy);
        } else {
            return newDefaultTagSet();
        }
    }

    /**
     * Series are merged into a HashSet, so a series that appears in both the study and a prior is
     * registered once.
     */
    private GeneralSeriesLoader buildPriorSet(SessionStudy study2) {
        List<SessionStudy> priorStudies = findPriors(new SimpleOrderId(study2), context);

        Set<SessionSeries> allSeries = Sets.newHashSet(study2.getSeries());
        for (SessionStudy priorStudy : priorStudies) {
            allSeries.addAll(priorStudy.getSeries());
        }

        final GeneralSeriesLoader set = new GeneralSeriesLoader(context.getContext());
        set.retrieveSeriesLocationsFrom(allSeries);
        return set;
    }

    /**
     * Acts only when a current study is loaded but prior matching found no priors; it reruns prior
     * matching with the current protocol, and keepCurrent=true drops a result equal to the
     * existing timeline.
     */
    public void applyPriorsIfEmpty() {
        if (getOriginalTimeline() == PriorResult.EMPTY) {
            /** not the right state, we need some sort of current study **/
            return;
        }
        if (!getOriginalTimeline().getSeries().isEmpty()) {
            /** already have priors **/
            return;
        }
        SessionStudy selectedStudy = getCurrentStudy();
        loadPriorStudies(selectedStudy.getSeries(),
                selectedStudy,
                getLayoutProtocol(),
                chooseMatchSet(selectedStudy),
                true);
    }

    /**
     * Uses a fresh default tag set for this load.
     */
    public void loadPriors(List<SessionSeries> series, OrderId orderId) {
        loadPriorsWith(series, newDefaultTagSet(), orderId);
    }

    /**
     * History is snapshotted only for a non-empty series list, so an empty call adds no undo step,
     * though the load itself still runs.
     */
    public void loadPriorsWith(List<SessionSeries> series, KvCollectionAccess tagGroupUpdate, OrderId orderId) {
        if (!series.isEmpty()) {
            getContext().getHistory().snapshot();
        }
        startLoad(series, tagGroupUpdate, orderId);
    }

    /**
     * Unlike startLoad, the study is given, so no most-recent-study lookup is needed and the
     * history snapshot is unconditional.
     */
    public void loadStudy(SessionStudy study) {
        Preconditions.checkNotNull(study);
        getContext().getHistory().snapshot();
        protocolMatcher = createProtocolMatcher();
        matchProtocol(Optional.of(study), study.getSeries(), chooseMatchSet(study), new SimpleOrderId(study));
    }

    /**
     * The patient id is read once here, which is why a new matcher is made for each load rather
     * than reused.
     */
    private ViewingFrameLayoutMatcher createProtocolMatcher() {
        return new ViewingFrameLayoutMatcher(context,
                orderRequests.getRelevantPriorManager().getCandidatePatientIdManager().getCurrentPatientId());
    }

    /**
     * Must run on the event dispatch thread; the study used for matching is the most recent one
     * for the order among the given series.
     */
    private void startLoad(final List<SessionSeries> series,
                           final KvCollectionAccess tagGroupUpdate,
                           final OrderId orderId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        final Optional<SessionStudy> optionalStudy = StudyViewUtilities.findMostRecentStudy(orderId, series);
        protocolMatcher = createProtocolMatcher();
        matchProtocol(optionalStudy, series, tagGroupUpdate, orderId);
    }

    /**
     * Matches a hanging protocol for the given study and then loads its priors.
     * Without a study, the default layout for an unknown modality is used.
     */
    private void matchProtocol(final Optional optionalStudy,
                               final List<SessionSeries> series,
                               final KvCollectionAccess tagGroupUpdate,
                               final OrderId orderId) {
        // The order's series are opened before matching, and this also happens on the no-study
        // branch below.
        refreshRequests(orderId);

        // Without a study, the layout is set directly to the UNKNOWN modality's default protocol
        // and the timelines are left unchanged.
        if (!optionalStudy.isPresent()) {
            setLayoutState(createLayoutAction(
                    getContext().getDisplaySettings().getModalitySettings(ModalityRegistry.forModality(Modality.UNKNOWN)).getDefaultProtocol(), series));
            return;
        }

        final SessionStudy study = (SessionStudy) optionalStudy.get();
        // On success the matched protocol goes on to prior matching with keepCurrent=false. On
        // failure the first entry from UserPreferencesProtocolProvider is used, which is the
        // display-settings default protocol for the study's modality.
        CallAdapter callback = new CallAdapter() {
            public void onProtocolMatched(ProtocolSearchRequest match) {
                loadPriorStudies(
                        series, study, match, tagGroupUpdate,
                        false);
            }

            @Override
            public void handleException(Exception e) {
                Log.exception("There was an error matching a hanging protocol, falling back to user preferences", e);
                ProtocolSearchRequest fallback = new UserPreferencesProtocolProvider(getContext().getContext()).matchProcedures(
                            study, null, false, false).get(0);
                loadPriorStudies(series, study, fallback,
                                 tagGroupUpdate, false);
            }

            @Override
            public void handleSuccess(Object result) {
                onProtocolMatched((ProtocolSearchRequest)result);
            }
        };
        // Reference comparison against the MG constant decides whether the mammography matching
        // path is requested.
        boolean matchMammo = NameFormatter.MG == study.getPrimaryModality();
        Cancellable request = protocolMatcher.matchProtocolAsync(
                study, tagGroupUpdate, false, matchMammo, callback);
        // Registered with the load context so this request's lifetime is managed with the order's
        // other loads.
        trackRequest(request);
    }

    /**
     * @param keepCurrent if true and the current set of priors are the same as found in this function, then do nothing
     */
    private void loadPriorStudies(final List<SessionSeries> series,
                                  final SessionStudy study,
                                  final ProtocolSearchRequest match,
                                  final KvCollectionAccess tagGroupUpdate,
                                  final boolean keepCurrent) {
        // With keepCurrent and a result equal to the current original timeline, nothing changes.
        // Otherwise the priors are filtered by the matched protocol, and useDefaultProtocol is
        // true exactly when priors survive the filter. On failure, a timeline holding only the
        // study serves as both original and applied, with useDefaultProtocol false.
        CallAdapter callback = new CallAdapter() {
            public void onTimelineFound(StudyMatchResult result) {
                if (keepCurrent && result.equals(getOriginalTimeline())) {
                    return;
                }
                StudyMatchResult appliedResult = StudyComparisonUtil.filterPriors(result, match);
                final boolean useDefaultProtocol = !appliedResult.getSeries().isEmpty();
                applyTimelines(series, result, appliedResult, useDefaultProtocol, match, tagGroupUpdate);
            }

            @Override
            public void handleException(Exception e) {
                Log.exception("Error determining prior study, proceeding without it", e);
                StudyMatchResult result = PriorResult.singleton(study);
                applyTimelines(series, result, result, false, match, tagGroupUpdate);
            }

            @Override
            public void handleSuccess(Object result) {
                onTimelineFound((StudyMatchResult)result);
            }
        };

        // Candidates are the model's studies, filtered by the relevant-prior rules for this
        // study's order.
        List<SessionStudy> candidateStudies = findPriors(new SimpleOrderId(study), getContext());
        Cancellable request = protocolMatcher.matchPriorsAsync(
                study, match, candidateStudies, tagGroupUpdate, callback);
        trackRequest(request);
    }

    /**
     * The order matters: the flag is set before applyLayout reads it, and the timelines are stored
     * and validated before any event fires or any layout is built.
     */
    private void applyTimelines(List<SessionSeries> series,
                                StudyMatchResult originalTimeline,
                                StudyMatchResult appliedTimeline,
                                boolean useDefaultProtocol,
                                ProtocolSearchRequest match,
                                KvCollectionAccess tagGroupUpdate) {
        setUseDefaultProtocol(useDefaultProtocol);
        setTimelines(appliedTimeline, originalTimeline);
        validateTimelines();

        // Fired only after validation, so listeners observe the newly stored timelines.
        getContext().fireEvent(new OneViewEvent(getContext(), 1, orderRequests.getWorkflowItemId(), false));

        loadPriorsForLayout();
        applyProtocolState(match, series, tagGroupUpdate);
    }

    /**
     * Throws IllegalStateException if either timeline lacks a last study. Because setTimelines has
     * already run, the fields keep the new timelines even when this throws, and no layout is
     * built.
     */
    private void validateTimelines() {
        Log.debug("Original timeline\n" + getOriginalTimeline().toString());
        Log.debug("Applied timeline\n" + getAppliedTimeline().toString());

        if (getOriginalTimeline().getLastStudy() == null) {
            throw new IllegalStateException("Original timeline Current Layout Study is null, can not proceed further with layout");
        }
        if (getAppliedTimeline().getLastStudy() == null) {
            throw new IllegalStateException("Applied timeline Current Layout Study is null, can not proceed further with layout");
        }
    }

    /**
     * The protocol type is checked before applyLayout replaces the layout, so OrderLoadedEvent
     * fires only when the previous layout protocol was a StudyWindowGrouping.
     */
    private void applyProtocolState(ProtocolSearchRequest match, List<SessionSeries> series, KvCollectionAccess tagGroupUpdate) {
        boolean wasFirstLoad = getLayoutProtocol() instanceof StudyWindowGrouping;
        applyLayout(match, series, tagGroupUpdate);
        if (wasFirstLoad) {
            OrderLoadedEvent orderEvent = new OrderLoadedEvent(getContext(), getOrderId());
            getContext().fireEvent(orderEvent);
        }
    }

    /**
     * With no current study this reloads an empty series list under OrderMatcher.NULL_ORDER.
     */
    public void reload() {
        startLoad(studiesOf(getCurrentStudy()), newDefaultTagSet(), getOrderId());
    }

    /**
     * A null study yields an immutable empty list instead of a NullPointerException.
     */
    private static List<SessionSeries> studiesOf(SessionStudy study2) {
        return study2 == null ? ImmutableList.<SessionSeries>of() : study2.getSeries();
    }

    public void setLayoutStudies(List<SessionSeries> studies) {
        getLayoutState().setImages(studies);
    }

    /**
     * Falls back to NULL_ORDER when there is no current study.
     */
    public OrderId getOrderId() {
        SessionStudy study2 = getCurrentStudy();
        return study2 != null ? new SimpleOrderId(study2) : OrderMatcher.NULL_ORDER;
    }

    /**
     * The current study is always the last study of the original timeline, not of the applied one.
     */
    public SessionStudy getCurrentStudy() {
        return getOriginalTimeline().getLastStudy();
    }

    public StudyMatchResult getAppliedTimeline() {
        return appliedTimeline;
    }

    public StudyMatchResult getOriginalTimeline() {
        return originalTimeline;
    }

    private StudyMatchResult getPriorProtocolTimeline() {
        return priorProtocolTimeline;
    }

    /**
     * Both timelines are required non-null, and priorProtocolTimeline is also overwritten with the
     * applied timeline, so callers that want a different restore target must set it afterwards.
     */
    private void setTimelines(StudyMatchResult appliedTimeline,
                              StudyMatchResult originalTimeline) {
        if (appliedTimeline == null || originalTimeline == null) {
            throw new IllegalArgumentException();
        }
        this.appliedTimeline = appliedTimeline;
        this.originalTimeline = originalTimeline;
        setPriorProtocolTimeline(appliedTimeline);
        // ItemSelectedEvent is fired only for a timeline that has a last study.
        if (this.appliedTimeline.getLastStudy() == null) {
            return;
        }
        getContext().fireEvent(new ItemSelectedEvent(getContext(), this.appliedTimeline));
    }

    private void setPriorProtocolTimeline(StudyMatchResult appliedTimeline) {
        if (appliedTimeline == null) {
            throw new IllegalArgumentException();
        }
        this.priorProtocolTimeline = appliedTimeline;
    }

    /**
     * Clears the timelines, drops the matcher and installs a null layout, then notifies listeners
     * with the resulting empty state.
     */
    public void reset() {
        setTimelines(PriorResult.EMPTY, PriorResult.EMPTY);
        protocolMatcher = null;
        setLayoutState(StudyViewUtilities.createNullViewerLayout());
        fireStateChanged();
    }

    public void undoLayout() {
        getLayoutState().reset();
    }

    public void redoLayout() {
        getLayoutState().clear();
    }

    /**
     * Swaps the study under the given tag in the applied timeline, then reapplies it while keeping
     * the layout index, the history step and the current useDefaultProtocol value.
     */
    public void setChronologyTag(ChronologyTag tag, SessionStudy item) {
        if (getAppliedTimeline() == PriorResult.EMPTY) {
            throw new java.lang.IllegalStateException();
        }
        Log.debug("Set chronology tag " + tag.getTag() + "->" + SessionStudy.describeStudy(item));
        StudyMatchResult timeline = getAppliedTimeline().withStudy(tag, item);
        applyTimeline(timeline, true, useDefaultProtocol);
    }

    /**
     * Reapplies the saved timeline with useDefaultProtocol=true, without restoring the layout
     * position.
     */
    public void usePriorProtocol() {
        if (getPriorProtocolTimeline() == PriorResult.EMPTY) {
            throw new java.lang.IllegalStateException();
        }
        Log.debug("Use prior protocol timeline\n" + getPriorProtocolTimeline().toString());
        applyTimeline(getPriorProtocolTimeline(), false, true);
    }

    /**
     * Shows only the current study, keeping the layout position unrestored.
     */
    public void useNoPriorProtocol() {
        if (getAppliedTimeline() == PriorResult.EMPTY) {
            throw new java.lang.IllegalStateException();
        }
        StudyMatchResult current = getAppliedTimeline();
        StudyMatchResult singleStudyView = StudyComparisonUtil.singleStudyView(current);
        Log.debug("Use no prior protocol timeline\n" + singleStudyView.toString());
        applyTimeline(singleStudyView, false, false);
        // This must follow applyTimeline, because setTimelines overwrote the saved timeline with
        // the single-study view; restoring it lets usePriorProtocol return to the priors.
        setPriorProtocolTimeline(current);
    }

    /**
     * Recomputes the applied timeline by filtering the original priors with the current protocol,
     * keeping the layout position.
     */
    public void resetAppliedProtocol() {
        if (getOriginalTimeline() == PriorResult.EMPTY) {
            throw new java.lang.IllegalStateException();
        }
        StudyMatchResult appliedTimeline = StudyComparisonUtil.filterPriors(getOriginalTimeline(), getLayoutProtocol());
        Log.debug("Reset applied protocol timeline\n" + appliedTimeline.toString());
        applyTimeline(appliedTimeline, true, !appliedTimeline.getSeries().isEmpty());
    }

    /**
     * Re-runs applyTimelines with the current study's series, the current protocol and a fresh tag
     * set.
     */
    private void applyTimeline(StudyMatchResult appliedTimeline, boolean keepLayoutState, boolean useDefaultProtocol) {
        // Captured before applyTimelines replaces the layout and moves history, so both can be put
        // back afterwards.
        int layoutIndex = getLayoutState().getColumnCount();
        int step = getContext().getHistory().getIndex();

        applyTimelines(getCurrentStudy().getSeries(), getOriginalTimeline(), appliedTimeline, useDefaultProtocol,
                getLayoutProtocol(), newDefaultTagSet());

        if (keepLayoutState) {
            setLayoutIndex(layoutIndex);
            getContext().getHistory().restore(step, 0);
        }
    }

    /**
     * Returns an empty list when the protocol is unsupported or there is no current study.
     */
    public List getPriorStudies() {
        if (!getLayoutProtocol().isSupported() || getCurrentStudy() == null) {
            return ImmutableList.of();
        } else {
            NameFormatter cg = getLayoutProtocol().getKind();
            boolean mammo = cg == NameFormatter.MG;
            // Keeps candidate priors containing the protocol's modality; for MG, XRAY studies are
            // kept as well.
            Set<SessionStudy> filteredSet = Sets.newHashSet();
            for (SessionStudy val : findPriors(getOrderId(), getContext())) {
                if (val.getModalities().contains(cg)) {
                    filteredSet.add(val);
                } else if (mammo && val.getModalities().contains(NameFormatter.XRAY)) {
                    filteredSet.add(val);
                }
            }
            List<SessionStudy> list = CollectionUtilities.sort(filteredSet);
            // MG returns only the sorted candidates.
            if (cg == NameFormatter.MG) {
                return list;
            }
            // Other modalities list the timeline's studies first, then the candidates not already
            // listed; for example, timeline [A] with candidates {A, B} gives [A, B].
            List<SessionStudy> selectedList = CollectionUtilities.sort(getOriginalTimeline().getSeries());
            selectedList.addAll(CollectionUtilities.removeAll(list, selectedList));
            return selectedList;
        }
    }

    /**
     * This describes all the priors that would be matched for the supplied studies,
     * regardless of our current view or the hanging protocol applied.
     */
    public static List<SessionStudy> findPriors(OrderId orderId, Viewer control) {
        return findPriorsFor(control.getLoadManager().getWorkflowItemId(), orderId, control.getModel().getStudies(),
                control.getLoadManager().getRelevantPriorManager());
    }

    private static List<SessionStudy> findPriorsFor(UniversalWorkflowItemId worklistEntryId, OrderId orderId, List<? extends SessionStudy> studies, RelevantPriorManager relevantPriorFilter) {
        return RelevantPriorUtil.excludeAndFilter(getRelatedOrderIds(orderId, worklistEntryId), studies, relevantPriorFilter, relevantPriorFilter.getCandidatePatientIdManager());
    }

    /**
     * Group ids are used only when they include this order; otherwise the set holds just this
     * order, so an unrelated group never widens the search.
     */
    private static ImmutableSet getRelatedOrderIds(OrderId orderId, UniversalWorkflowItemId worklistEntryId) {
        ImmutableSet linkedOrderIds = PriorStudyGrouper.getRelatedStudyIds(worklistEntryId);
        if (linkedOrderIds.contains(orderId)) {
            return linkedOrderIds;
        }
        return ImmutableSet.of(orderId);
    }

    /**
     * ModelChangeEvent fires before the applied priors' series are opened, one order at a time.
     */
    private void loadPriorsForLayout() {
        firePriorsLoaded();
        for (SessionStudy val : (List<SessionStudy>) getAppliedTimeline().getSeries()) {
            Log.trace(" => Loading matched prior study: " + SessionStudy.describeStudy(val));
            refreshRequests(new SimpleOrderId(val));
        }
    }

    /**
     * Builds the sorted list of studies for the given order and opens them.
     */
    private void refreshRequests(OrderId orderId) {
        List<SessionStudy> selected = OrderMatcher.filterSortEntries(orderId, getContext().getModel().getStudies(), getContext().getFullProvider().getPredicate());
        getOrderRequests().openSeries(selected);
    }

    /**
     * Membership is tested against the applied timeline, so priors removed by the protocol filter
     * are not priors here.
     */
    public boolean isPrior(SessionStudy study) {
        return getAppliedTimeline().getSeries().contains(study);
    }

    /**
     * The index is passed only to isSelected, and a state event fires only when that returns true.
     */
    public void setLayoutIndex(int layoutIndex) {
        if (getLayoutState().isSelected(layoutIndex)) {
            fireStateChanged();
        }
    }

    public void moveNextLayout() {
        if (getLayoutState().isFlipped()) {
            fireStateChanged();
        }
    }

    public void movePreviousLayout() {
        if (getLayoutState().isActive()) {
            fireStateChanged();
        }
    }

    /**
     * Only active protocols are rebuilt; the cast relies on an active protocol being a
     * LayoutProtocol2, as applyLayout also assumes.
     */
    public void applyCurrentLayout() {
        if (!getLayoutProtocol().isActive()) {
            return;
        }

        // The step list is rebuilt from the stored definition using the current anatomical
        // orientation.
        StudyViewDefinition layout = ((LayoutProtocol2) getLayoutProtocol()).getProtocol();

        ProtocolStepBuilder builder = ProtocolStepBuilder.create(getContext().getContext().getAnatomicalOrientation());
        applyLayout(builder.buildProtocol(layout), studiesOf(getCurrentStudy()), newDefaultTagSet());
    }

    private void setUseDefaultProtocol(boolean useDefaultProtocol) {
        this.useDefaultProtocol = useDefaultProtocol;
    }

    public void updateLayoutList(List layoutList) {
        if (getLayoutState().containsImages(layoutList)) {
            fireStateChanged();
        }
    }

    public ProtocolSearchRequest getLayoutProtocol() {
        return getLayoutState().getLayoutSettings();
    }

    public LayoutView getLayoutState() {
        return layoutState;
    }

    /**
     * The outgoing layout is refreshed before it is replaced.
     */
    private void setLayoutState(LayoutView action) {
        getLayoutState().refresh();
        layoutState = action;
    }

    /**
     * Empty when there is no current study or after reset has cleared the matcher.
     */
    public List<LayoutProtocol> getMatchedPriors() {
        if (getCurrentStudy() == null || protocolMatcher == null) {
            return ImmutableList.of();
        }
        return protocolMatcher.matchProtocols(getCurrentStudy(), newDefaultTagSet(), true, false);
    }

    /**
     * Requires a current study, because its series are read directly.
     */
    public void applyLayoutProtocol(ProtocolSearchRequest protocol) {
        SessionStudy selectedStudy = getCurrentStudy();
        loadPriorStudies(selectedStudy.getSeries(), selectedStudy, protocol, newDefaultTagSet(), false);
    }

    /**
     * Active MG protocols get an ImagePageLoader that uses the tag group, other active protocols
     * get a SequenceController, and inactive ones get a LayoutSeriesLoader over the sorted series.
     */
    private void applyLayout(ProtocolSearchRequest protocol, List<SessionSeries> studies, KvCollectionAccess tagGroupUpdate) {
        // The image loader is cleared before any new layout is built.
        getImageLoader().reset();
        LayoutView currentProtocol;
        if (protocol.isActive()) {
            LayoutProtocol2 layoutProtocol = (LayoutProtocol2) protocol;
            if (protocol.getKind() == NameFormatter.MG) {
                currentProtocol = new ImagePageLoader(
                        getContext(), layoutProtocol, useDefaultProtocol, tagGroupUpdate);
            } else {
                currentProtocol = new SequenceController(
                        getContext(), layoutProtocol, useDefaultProtocol);
            }

        } else {
            // Inactive protocols are treated as plain LayoutProtocol instances.
            currentProtocol = createLayoutAction((LayoutProtocol) protocol, studies);
        }

        setLayoutState(currentProtocol);
        moveNextLayout();
    }

    private LayoutView createLayoutAction(LayoutProtocol layoutProtocol, List<SessionSeries> studies) {
        // A copy is sorted, so the caller's list (possibly immutable) is left untouched.
        ArrayList<SessionSeries> selectedStudies = Lists.newArrayList(studies);
        Collections.sort(selectedStudies);
        return new LayoutSeriesLoader(getContext(), layoutProtocol,
                IdValidator.getValues(selectedStudies));
    }

    public int getLayoutSize() {
        return getLayoutState().getRowCount();
    }

    /**
     * Snapshot of the protocol, images and column count carried by state events.
     */
    public DisplayItemSource createState() {
        return new StepProgress(
                getLayoutProtocol(), getLayoutState().getImages(), getLayoutState().getColumnCount());
    }

    private void fireStateChanged() {
        getContext().fireEvent(new LayoutSequenceStatusEvent(getContext(), createState()));
    }

    private void firePriorsLoaded() {
        getContext().fireEvent(new ModelChangeEvent(getContext(), getAppliedTimeline()));
    }

    private void trackRequest(Cancellable operation) {
        getOrderRequests().getLoadContext().track(operation);
    }

    public boolean hasCurrentStudy() {
        return getCurrentStudy() != null;
    }

    public ProcessorChain getImageLoader() {
        return imageLoader;
    }

    /**
     * Dispatches with no series view description.
     */
    public void loadImage(int row, DatasetKey id) {
        loadImageWith(row, id, null);
    }

    public void loadImageWith(int row,
                              DatasetKey id,
                              SeriesViewDescription desc) {
        SessionSeries series = getContext().getModel().findSeries(id.getSeriesUid());
        // An unknown series is taken from the session's series set, registered in the viewer's
        // store and loaded before the image is dispatched.
        if (series == null) {
            series = getContext().getContext().getSeriesSet().acquireSeries(id.getSeriesUid());
            getContext().getModel().addSeries(series);
            getOrderRequests().openSeries(ImmutableList.of(series));
        }
        // Uses PersistentImageId.NOT_USED, so the image is addressed only by row, series and frame
        // index.
        getImageLoader().dispatchImage(row, series, id.getFrameIndex(), PersistentImageId.NOT_USED, desc, true);
    }

    public boolean isUseDefaultProtocol() {
        return useDefaultProtocol;
    }

    /**
     * A new instance on each call, so loads never share cached tag lookups.
     */
    private static CachingLookup newDefaultTagSet() {
        return new CachingLookup();
    }
}
