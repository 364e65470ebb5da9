/*
 * Keeps the DICOM presentation states of each study for one viewer, and applies them to or removes
 * them from the viewer's series views. Presentations come from a settings service (the store),
 * which is looked up through the host's context. A local cache keyed by study UID tracks the
 * presentations in use. A second map keeps a copy of each series' render context, and that map is
 * handed to the saver. Incomplete presentations are first retrieved asynchronously, with one
 * cancellable task per study, and are applied once loaded. Host events drive the flow: a modified
 * grid image reapplies its study's presentation, a selected film box records its render context, a
 * workflow event auto-saves, and leaving interactive mode clears all state.
 */
package MelvaVo;

import DataStructures.Pair;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.garberex.dicom.DicomException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.dicompr.DisplayParametersConstraints;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.worklist.integration.OrderId;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PresentationStateManager
{
    /**
     * Texts passed to reportError when an apply, an unapply or a save fails.
     */
    private static final String applyErrorMessage = "There was an error applying the presentation state";
    private static final String unapplyErrorMessage = "There was an error unapplying the presentation state";
    private static final String saveErrorMessage = "There was an error saving the presentation state.";

    private final Viewer host;
    private final EventListener imageDisplayedListener;
    private final EventListener saveRequestListener;
    private final EventListener resetListener;
    private final EventListener viewportListener;
    private final EventListener extensionWindowListener;

    /**
     * Cache of presentations keyed by study instance UID, so each study holds at most one; putting
     * a second presentation for a study replaces the first.
     */
    private final Map presentations = new HashMap();
    /**
     * Maps a series handle (DatasetKey) to a copy of that series' render context; passed to the
     * saver as the recorded display state of each series.
     */
    private final Map displayStates = new HashMap();
    /**
     * Maps a study instance UID to its running retrieval task, so a new retrieval for the same
     * study can cancel the previous one.
     */
    private final Map retrievalControllers = new HashMap();
    /**
     * Run from the save callback's handleFinally after each upload, whether it succeeded or
     * failed.
     */
    private final Runnable onSaveDone;

    /**
     * The state registry filters retrieved DICOM objects and the tool registry collects tool
     * results; both are created here and handed to every retrieval and save.
     */
    private final DicomFilterChain registry;
    private final ResultCollector toolRegistry;

    public PresentationStateManager(Viewer host, Runnable onSaveDone)
    {
        this.host = host;
        this.onSaveDone = onSaveDone;

        registry = new DicomFilterChain();
        toolRegistry = new ResultCollector();

        // Listeners are built before registration so that the registered instances are the ones
        // held in fields; the extension window listener must stay reachable so it can be removed
        // on close.
        imageDisplayedListener = createImageListener();
        saveRequestListener = createSaveListener();
        resetListener = createResetListener();
        viewportListener = createViewportListener();
        extensionWindowListener = createExtensionWindowListener();

        this.host.addLoadHandler(new LoadRequestHandler(this));
        this.host.addEventListener(GridDatasetEvent.class, imageDisplayedListener);
        this.host.addEventListener(WorkflowEvent.class, saveRequestListener);
        this.host.addEventListener(InteractiveModeExitEvent.class, resetListener);
        this.host.addEventListener(FilmBoxSelectedEvent.class, viewportListener);

        this.host.addEventListener(WorkflowItemEvent.class, extensionWindowListener);
        // When the viewer closes, the WorkflowItemEvent listener is detached using the instance
        // held in the field.
        this.host.addViewerListener(new ViewerListener() {
            @Override public void onClosed(Viewer viewer) {
                viewer.removeEventListener(WorkflowItemEvent.class, getExtensionWindowListener(PresentationStateManager.this));
            }
        });
    }

    /**
     * Returns the host's context, through which the presentation store service is looked up.
     */
    public ProtocolRepository getViewer()
    {
        return host.getContext();
    }

    /** The viewer whose presentation states this manager keeps. */
    public Viewer getHost()
    {
        return host;
    }

    public UniversalWorkflowItemId getWorkflowItemId()
    {
        return host.getLoadManager().getWorkflowItemId();
    }

    /**
     * Re-registers the study's list with the store; fire is passed through unchanged, and this
     * manager is given as the source.
     */
    public void notifyPresentationChanged(String studyInstanceUid, List presentations, boolean fire)
    {
        getPresentationStore().registerItems(studyInstanceUid, presentations, fire, this);
    }

    /**
     * Appends the presentation to the store's list for its study without firing, then caches it as
     * that study's presentation, replacing any earlier one.
     */
    private void addPresentation(StudyPresentation presentationState)
    {
        String studyInstanceUid = presentationState.getStudyInstanceUid();
        List presentations = getPresentationList(studyInstanceUid);
        presentations.add(presentationState);
        notifyPresentationChanged(studyInstanceUid, presentations, false);

        storePresentation(presentationState);
    }

    /**
     * Returns the store's list for the study; addPresentation adds to this list before
     * re-registering it.
     */
    public List getPresentationList(String studyInstanceUid)
    {
        return getPresentationStore().getItems(studyInstanceUid);
    }

    public DicomFilterChain getStateRegistry()
    {
        return registry;
    }

    public ResultCollector getToolRegistry()
    {
        return toolRegistry;
    }

    /**
     * Asks the store to remove the entry registered for this manager; runs after each auto-save on
     * a workflow event.
     */
    private void refreshPresentations()
    {
        getPresentationStore().removeItem(this);
    }

    /**
     * Cached presentation for the study, or null if the cache has none.
     */
    public StudyPresentation getPresentation(String studyInstanceUid)
    {
        return (StudyPresentation)presentations.get(studyInstanceUid);
    }

    private void storePresentation(StudyPresentation presentationState)
    {
        presentations.put(presentationState.getStudyInstanceUid(), presentationState);
    }

    private void removePresentation(StudyPresentation presentationState)
    {
        presentations.remove(presentationState.getStudyInstanceUid());
    }

    private void clearPresentations()
    {
        presentations.clear();
    }

    private Map getPresentations()
    {
        return presentations;
    }

    /**
     * Entries whose study UID is already cached replace the existing ones.
     */
    private void storePresentations(Map newItems)
    {
        presentations.putAll(newItems);
    }

    /**
     * Recorded render context copy for the series, or null if none was recorded.
     */
    public RenderContext getDisplayState(DatasetKey seriesKey)
    {
        return (RenderContext)displayStates.get(seriesKey);
    }

    /**
     * On film box selection, the series' render context is recorded only if none is stored yet, so
     * the first selection sets the value and later selections leave it.
     */
    private EventListener createViewportListener()
    {
        return new EventListener() {
            public void eventReceived(EventObject event)
            {
                FilmBox viewport = ((FilmBoxSelectedEvent)event).getSeries();
                recordDisplayState(viewport.getRenderContext(), false);
            }
        };
    }

    private EventListener createExtensionWindowListener()
    {
        return new EventListener() {
            public void eventReceived(EventObject event)
            {
                loadExtensionPresentations();
            }
        };
    }

    /**
     * Only an extension window whose cache is empty copies the cache of the manager obtained for
     * its context's viewing frame; a non-empty cache is left as is.
     */
    private void loadExtensionPresentations()
    {
        if(host.getFrameType() == FrameType.EXTENSION_WINDOW && presentations.isEmpty()) {
            storePresentations(PresentationStateSaveHandler.getPresentationManager(host.getContext().getViewingFrame()).getPresentations());
        }
    }

    /**
     * Stores a copy, so later edits to the live context don't change the recorded one. Example:
     * with alwaysReplace false, selecting series S twice keeps the copy from the first selection;
     * apply, unapply and save pass true and overwrite it.
     */
    private void recordDisplayState(RenderContext renderContext, boolean alwaysReplace)
    {
        DatasetKey key = renderContext.getImage().createSeriesHandle();
        if(alwaysReplace || !displayStates.containsKey(key)) {
            displayStates.put(key, renderContext.copy());
        }
    }

    private void clearDisplayStates()
    {
        displayStates.clear();
    }

    /**
     * Selects the store's presentations that match identifier, one per study. Complete ones are
     * applied at once as one batch; each incomplete one is retrieved and applied to the same
     * viewport when its load completes.
     */
    public void applyFiltered(NamedDate identifier, Optional viewport)
    {
        List presentations = filterCurrent(identifier);
        ImmutableList.Builder complete = ImmutableList.builder();
        for(Iterator i = presentations.iterator(); i.hasNext(); ) {
            StudyPresentation presentation = (StudyPresentation)i.next();
            if(presentation.isComplete()) {
                complete.add(presentation);
            }
            else {
                retrievePresentation(presentation, viewport);
            }
        }
        applyToViewers(complete.build(), viewport);
    }

    /**
     * Does nothing without a layout or with an empty list. Every series in the model gets a
     * reference for the duration, and each is released in finally even if an apply throws. Cached
     * presentations of the affected studies are handled first, then the new ones are applied by
     * study UID.
     */
    private void applyToViewers(ImmutableList list, Optional viewport)
    {
        if(host.getLayout() == null) {
            return;
        }
        if(list.isEmpty()) {
            return;
        }
        List createdStudies = host.getModel().getSeriesList();
        activateAll(createdStudies);
        try {
            ImmutableSet studies = collectStudyUids(list);
            applyToSeries(studies, viewport);
            ImmutableMap itemsByUid = indexByUid(list);
            applyMapped(viewersOrAll(viewport), itemsByUid, viewport);
        }
        finally {
            deactivateAll(createdStudies);
        }
    }

    /**
     * Distinct study UIDs of the presentations, in first-seen order.
     */
    private static ImmutableSet collectStudyUids(ImmutableList presentations)
    {
        ImmutableSet.Builder studies = ImmutableSet.builder();
        for(Iterator i = presentations.iterator(); i.hasNext(); ) {
            StudyPresentation presentation = (StudyPresentation)i.next();
            studies.add(presentation.getStudyInstanceUid());
        }
        return studies.build();
    }

    /**
     * With a viewport, only that viewport is reset to its non-presentation tool state, repainted,
     * has its render context recorded and gets an event; the cache is not touched. Without a
     * viewport, the cached presentations of these studies are handled on every series view.
     */
    private void applyToSeries(ImmutableSet studies, Optional viewport)
    {
        if(viewport.isPresent()) {
            restoreToolState((FilmBox)viewport.get());
            ((FilmBox)viewport.get()).repaint();
            recordDisplayState(((FilmBox)viewport.get()).getRenderContext(), true);
            host.fireEvent(new PresentationStateEvent(host, getStudyUid((FilmBox)viewport.get()), (FilmBox)viewport.get()) { });
            return;
        }
        // Undo the presentations currently applied for these studies before the new ones are applied
        reapplyByUid(ImmutableList.copyOf(host.getImageLayout().getSeriesViews()), studies);
    }

    /**
     * Studies with no cached presentation are skipped; if none remain, unapplyMatching changes
     * nothing and fires no event.
     */
    private void reapplyByUid(ImmutableList views, ImmutableSet studies)
    {
        ImmutableList.Builder presentations = ImmutableList.builder();
        for(Iterator i = studies.iterator(); i.hasNext(); ) {
            String studyInstanceUid = (String)i.next();
            StudyPresentation presentation = getPresentation(studyInstanceUid);
            if(presentation != null) {
                presentations.add(presentation);
            }
        }
        unapplyMatching(views, presentations.build());
    }

    /**
     * The given viewport alone, otherwise a snapshot of all series views in the layout.
     */
    private ImmutableList viewersOrAll(Optional viewport)
    {
        if(viewport.isPresent()) {
            return ImmutableList.of(viewport.get());
        }
        return ImmutableList.copyOf(host.getImageLayout().getSeriesViews());
    }

    /**
     * Reconstructed series never receive a presentation. The cache is updated only when applying
     * to all views, so a single-viewport apply leaves the study's cached presentation unchanged.
     * One event is fired per presentation, carrying the viewport or null.
     */
    private void applyMapped(ImmutableList viewers, ImmutableMap itemsByUid, Optional viewport)
    {
        for(Iterator i = viewers.iterator(); i.hasNext(); ) {
            FilmBox viewer = (FilmBox)i.next();
            if(viewer.getSeries().isReconstructed()) {
                continue;
            }
            StudyPresentation presentation = (StudyPresentation)itemsByUid.get(getStudyUid(viewer));
            if(presentation != null) {
                applyPresentation(presentation, viewer);
            }
        }
        for(Iterator i = itemsByUid.values().iterator(); i.hasNext(); ) {
            StudyPresentation presentation = (StudyPresentation)i.next();
            if(!viewport.isPresent()) {
                storePresentation(presentation);
            }
            host.fireEvent(new PresentationStateEvent(host, presentation.getStudyInstanceUid(), (FilmBox)viewport.orNull()) { });
        }
    }

    /**
     * The study check runs outside the try, so a mismatched study throws IllegalArgumentException
     * to the caller instead of being reported. The presentation fills a constraints builder while
     * applying; the built constraints are attached to each view of the film box and shown as
     * warnings, and the resulting render context is recorded. Any other exception is reported with
     * a popup.
     */
    private void applyPresentation(StudyPresentation studyPresentation, FilmBox viewport)
    {
        checkPresentationMatches(studyPresentation, viewport);
        try {
            logApplying(studyPresentation, viewport);
            ImmutableSet items = getItemsFor(viewport);
            DisplayParametersConstraints.DisplayParametersConstraintsBuilder constraintsBuilder = DisplayParametersConstraints.builder();
            studyPresentation.apply(viewport, items, Optional.fromNullable(constraintsBuilder));
            DisplayParametersConstraints constraints = constraintsBuilder.build();
            viewport.refreshAll();
            attachConstraints(viewport, constraints);
            viewport.repaint();
            recordDisplayState(viewport.getRenderContext(), true);
            PresentationStateWarnings.showWarnings(constraints, host);
        }
        catch(Exception e) {
            reportError(applyErrorMessage, false, e);
        }
    }

    private static void logApplying(StudyPresentation studyPresentation, FilmBox viewport)
    {
        DebugManager.getDefault().printTrace("Applying presentation " + studyPresentation.toString()
            + " to series " + viewport.getSeries().getDataset().getSeriesUid());
        ImageViewport view = viewport.getCurrentView().getRenderContext();
        Log.trace("Applying tools on " +  viewport.getCurrentView()
            + "\n" + view.describeImage()
            + "\n" + view.getOverlayRenderer().describeTools());
    }

    /**
     * Unapplies, from all series views, the cached presentations that match identifier, and then
     * drops them from the cache.
     */
    public void reapplyAll(NamedDate identifier)
    {
        ImmutableList views = ImmutableList.copyOf(host.getImageLayout().getSeriesViews());
        ImmutableList viewerResults = ImmutableList.copyOf(filterCached(identifier));
        unapplyMatching(views, viewerResults);
    }

    /**
     * Maps.uniqueIndex throws IllegalArgumentException if two presentations share a study UID, so
     * callers must pass at most one per study; filterPresentations produces lists of that kind.
     */
    private static ImmutableMap indexByUid(ImmutableList presentations)
    {
        return Maps.uniqueIndex(presentations, new Function() {
            public String keyOf(StudyPresentation presentation)
            {
                return presentation.getStudyInstanceUid();
            }

            @Override
            public Object apply(Object presentation)
            {
                return keyOf((StudyPresentation)presentation);
            }
        });
    }

    /**
     * For each non-reconstructed viewer, every presentation of its study is unapplied, then the
     * viewer's tool state is rebuilt and its render context recorded. Afterwards each given
     * presentation leaves the cache and fires an event with a null viewport, even when no viewer
     * showed its study.
     */
    public void unapplyMatching(ImmutableList viewers, ImmutableList presentations)
    {
        for(Iterator i = viewers.iterator(); i.hasNext(); ) {
            FilmBox viewer = (FilmBox)i.next();
            if(viewer.getSeries().isReconstructed()) {
                continue;
            }
            String studyInstanceUid = getStudyUid(viewer);
            for(Iterator j = presentations.iterator(); j.hasNext(); ) {
                StudyPresentation presentation = (StudyPresentation)j.next();
                if(studyInstanceUid.equals(presentation.getStudyInstanceUid())) {
                    unapplyPresentation(presentation, viewer);
                    restoreToolState(viewer);
                    viewer.repaint();
                    recordDisplayState(viewer.getRenderContext(), true);
                }
            }
        }
        for(Iterator i = presentations.iterator(); i.hasNext(); ) {
            StudyPresentation presentation = (StudyPresentation)i.next();
            removePresentation(presentation);
            host.fireEvent(new PresentationStateEvent(host, presentation.getStudyInstanceUid(), null) { });
        }
    }

    /**
     * Failures inside unapply are reported with a popup; a study mismatch throws before the try.
     */
    private void unapplyPresentation(StudyPresentation studyPresentation, FilmBox viewport)
    {
        checkPresentationMatches(studyPresentation, viewport);
        try {
            logUnapplying(studyPresentation, viewport);
            studyPresentation.unapply(viewport);
        }
        catch(Exception e) {
            reportError(unapplyErrorMessage, false, e);
        }
    }

    /**
     * Snapshots the current display parameters and overlays, resets the viewport's image settings
     * and clears its overlays. It then restores from the snapshot only the tools the presentation
     * does not control (the excluded items), writing them into the parameter object taken before
     * the reset.
     */
    private void restoreToolState(FilmBox viewport)
    {
        RenderContext newView = viewport.getRenderContext();
        DisplayParameters newImageParams = newView.getDisplayParameters(newView.getImage().getSeriesImageId());
        // The copy keeps the values from before the reset, because newImageParams is the object
        // written back to.
        DisplayParameters imageParams = new DisplayParameters(newImageParams);
        ImageItemRegistry measurements = new ImageItemRegistry();
        measurements.addAllFrom(newView.getOverlays());

        viewport.resetImageSettings();
        viewport.clearOverlays();
        ImmutableSet excluded = getExcludedItems(viewport);
        copyDisplayParameters(excluded, newImageParams, imageParams);
        restoreMarkup(excluded, measurements, viewport);
    }

    /**
     * Markup is restored only when MARKUP_TOOLS is excluded, that is, when the presentation
     * doesn't control it; otherwise the overlays stay cleared.
     */
    private static void restoreMarkup(Set excluded, ImageItemRegistry measurements, FilmBox viewport)
    {
        if(!excluded.contains(ToolType.MARKUP_TOOLS)) {
            return;
        }
        RenderContext view = viewport.getRenderContext();
        view.getOverlays().addAllFrom(measurements);
        viewport.refreshAll();
    }

    /**
     * Example: if excluded holds ZOOM and INVERT, only the zoom factor and the invert flag are
     * copied back; pan, flip, rotation, anchor point and window level keep whatever the target
     * object holds.
     */
    private static void copyDisplayParameters(ImmutableSet excluded, DisplayParameters newImageParams, DisplayParameters imageParams)
    {
        if(excluded.contains(ToolType.ZOOM)) {
            newImageParams.setRelativeZoomFactor(imageParams.getRelativeZoomFactor());
        }
        if(excluded.contains(ToolType.PAN)) {
            newImageParams.setPan(imageParams.getPanX(), imageParams.getPanY());
        }
        if(excluded.contains(ToolType.FLIP)) {
            newImageParams.setFlipX(imageParams.getFlipX());
            newImageParams.setFlipY(imageParams.getFlipY());
        }
        if(excluded.contains(ToolType.ROTATION)) {
            newImageParams.setRotationAngle(imageParams.getRotationAngle());
        }
        if(excluded.contains(ToolType.ANCHOR_POINT)) {
            newImageParams.setAnchorPoint(imageParams.getAnchorPoint());
        }
        if(excluded.contains(ToolType.WINDOW_LEVEL)) {
            newImageParams.setWindowLevel(imageParams.getWindowLevel());
        }
        if(excluded.contains(ToolType.INVERT)) {
            newImageParams.getColourmapParameters().setInvert(imageParams.getColourmapParameters().isInverted());
        }
    }

    /**
     * An active layout request of kind NameFormatter.MG drops pan, zoom, flip and anchor
     * point. Otherwise pan and zoom are applicable only when the store allows auto-save by file.
     */
    public ImmutableSet getApplicableItems()
    {
        ProtocolSearchRequest layoutRequest = host.getHangingProtocolController().getLayoutProtocol();
        if(layoutRequest.isActive() && layoutRequest.getKind() == NameFormatter.MG) {
            return ToolType.getItemsExcluding(new ToolType[] {
                ToolType.PAN, ToolType.ZOOM, ToolType.FLIP, ToolType.ANCHOR_POINT
            });
        }
        return getPresentationStore().isAutoSaveAllowedByFile() ? ToolType.getDefaultItems() : ToolType.getItemsExcluding(new ToolType[] {
            ToolType.PAN, ToolType.ZOOM
        });
    }

    /**
     * Default items minus those applicable to this viewer. Example: when the store forbids
     * auto-save by file, the applicable set is built excluding PAN and ZOOM, so they end up here
     * if they are default items; a non-DICOM window level setting adds WINDOW_LEVEL in the same
     * way.
     */
    public ImmutableSet getExcludedItems(FilmBox viewer)
    {
        ImmutableSet items = getItemsFor(viewer);
        return Sets.difference(ToolType.getDefaultItems(), items).immutableCopy();
    }

    public ImmutableSet getItemsFor(FilmBox viewer)
    {
        // Copied into a mutable set so that the window level entry can be removed.
        Set items = Sets.newHashSet(getApplicableItems());
        // A view whose protocol fixes the window level (a setting other than DICOM, or a preset)
        // keeps it: the presentation state's window level is not applied there.
        if(viewer.getDisplayOptions().getWindowLevelSetting() != WindowLevelSetting.DICOM) {
            items.remove(ToolType.WINDOW_LEVEL);
        }
        return ImmutableSet.copyOf(items);
    }

    /**
     * Throws IllegalArgumentException when the viewport's series belongs to a different study than
     * the presentation.
     */
    private static void checkPresentationMatches(StudyPresentation studyPresentation, FilmBox viewport)
    {
        Preconditions.checkArgument(getStudyUid(viewport).equals(studyPresentation.getStudyInstanceUid()));
    }

    private static void logUnapplying(StudyPresentation studyPresentation, FilmBox viewport)
    {
        ImageViewport view = viewport.getCurrentView().getRenderContext();
        Log.trace("Unapplying presentation " + studyPresentation.toString()
            + " from series " + viewport.getSeries().getDataset().getSeriesUid());
        Log.trace("Unapplying tools on: " + viewport.getCurrentView()
            + "\n" + view.describeImage()
            + "\n" + view.getOverlayRenderer().describeTools());
    }

    /**
     * Study UID from the series header; the key for the cache and for the retrieval map.
     */
    private static String getStudyUid(FilmBox viewport)
    {
        return viewport.getSeries().getSeriesHeader().getStudyInstanceUid();
    }

    /**
     * Loads the presentation's source asynchronously. On success, the loaded objects are filtered
     * by the state registry and passed to the tool registry. The presentation is initialized with
     * both results and then applied to the given viewport or to all views. A DicomException in
     * that step is reported like a load failure, and handleFinally drops the study's entry from
     * the retrieval map.
     */
    private void retrievePresentation(final StudyPresentation presentationState, final Optional viewport)
    {
        CallAdapter callback = new CallAdapter() {
            public void processResults(List results)
            {
                try {
                    ImmutableList list = ImmutableList.copyOf(results);
                    ImmutableList resultList = getStateRegistry().filter(list);
                    ImmutableList toolResults = getToolRegistry().collectResults(list);
                    presentationState.initialize(resultList, toolResults);
                    applyToViewersFor(PresentationStateManager.this, ImmutableList.of(presentationState), viewport);
                }
                catch(DicomException e) {
                    handleException(e);
                }
            }

            public void handleException(Exception e)
            {
                reportErrorFor(PresentationStateManager.this, applyErrorMessage, false, e);
            }

            public void handleFinally()
            {
                getRetrievalControllers(PresentationStateManager.this).remove(presentationState.getStudyInstanceUid());
            }

            @Override
             public void handleSuccess(Object result)
            {
                processResults((List)result);
            }
        };

        // At most one retrieval runs per study: a running one is cancelled before the new task is
        // started and stored under the same UID.
        TaskController task = getRetrievalController(presentationState);
        if(task != null) {
            DebugManager.getDefault().printTrace("Cancelling previous presentation retrieval for " + presentationState);
            task.cancel();
        }
        DebugManager.getDefault().printTrace("Retrieving presentation " + presentationState.toString());
        task = ImageLoader.loadSuppliersAsync(host.getContext(),
            Collections.singletonList(presentationState.getSource()), callback, DicomObjectSupplierListProducerFactory.create());
        storeRetrievalController(presentationState, task);
    }

    /**
     * Each view gets its own holder registered under PresentationStateImportWarning.
     * findPresentation looks the study up in the cache at call time. It returns null for a view
     * with no dataset, and isApplicable then returns false.
     */
    private void attachConstraints(FilmBox viewer, final DisplayParametersConstraints constraints)
    {
        for(Iterator i = Arrays.asList(viewer.getViews()).iterator(); i.hasNext();) {
            final ImageView view = (ImageView)i.next();

            // The holder captures the manager, the view and this apply's constraints; the
            // presentation itself is not captured.
            final PresentationStateInfo holder = new PresentationStateInfo() {
                private final PresentationStateManager manager;
                private final ImageView imageView;
                private final DisplayParametersConstraints displayConstraints;

                {
                    manager = PresentationStateManager.this;
                    imageView = view;
                    displayConstraints = constraints;
                }

                public StudyPresentation findPresentation()
                {
                    ImageSeries dataset = imageView.getDataset();
                    if(dataset == null) {
                        return null;
                    }
                    String studyInstanceUid = dataset.getSeriesHeader().getStudyInstanceUid();
                    return manager.getPresentation(studyInstanceUid);
                }

                public boolean isApplicable()
                {
                    StudyPresentation presentation = findPresentation();
                    if(presentation == null) {
                        return false;
                    }
                    // Only a cached presentation flagged as third-party makes the holder
                    // applicable.
                    return presentation.isThirdParty();
                }

                public DisplayParametersConstraints getConstraints()
                {
                    return displayConstraints;
                }

            };
            view.getAnnotationModel().setAttribute(PresentationStateImportWarning.class,
                new ValueSnapshot() {
                    // Each snapshot returns the same holder instance, and hasValue always reports
                    // true.
                    public Object snapshot()
                    {
                        return holder;
                    }

                    public boolean hasValue()
                    {
                        return true;
                    }
            });
        }
    }

    /**
     * Store items that match identifier, one per study.
     */
    private List filterCurrent(NamedDate identifier)
    {
        return filterPresentations(identifier, getPresentationStore().getAllItems());
    }

    /**
     * Same filter, applied to the cached presentations.
     */
    private List filterCached(NamedDate identifier)
    {
        return filterPresentations(identifier, presentations.values());
    }

    /**
     * Keeps the first matching presentation of each study and skips later ones, even later
     * matches. Example: A (study 1, match), B (study 1, match) and C (study 2, no match) give [A].
     * A presentation that doesn't match does not mark its study as seen.
     */
    public static ImmutableList filterPresentations(NamedDate identifier, Collection presentations)
    {
        ImmutableList.Builder filtered = ImmutableList.builder();
        Set seenUids = new HashSet();
        for(Iterator i = presentations.iterator(); i.hasNext();) {
            StudyPresentation presentation = (StudyPresentation)i.next();
            if(seenUids.contains(presentation.getStudyInstanceUid())) {
                continue;
            }
            if(identifier.sameAs(NamedDate.create(presentation))) {
                filtered.add(presentation);
                seenUids.add(presentation.getStudyInstanceUid());
            }
        }
        return filtered.build();
    }

    /**
     * Clears the cache and the recorded render contexts, and cancels every running retrieval; runs
     * when interactive mode is exited.
     */
    private void resetAll()
    {
        clearPresentations();
        clearDisplayStates();
        cancelRetrievals();
    }

    /**
     * Cancels each task and then empties the map directly, without waiting for each task's
     * handleFinally.
     */
    private void cancelRetrievals()
    {
        for(Iterator i = retrievalControllers.values().iterator(); i.hasNext();) {
            ((TaskController)i.next()).cancel();
        }
        retrievalControllers.clear();
    }

    private EventListener createResetListener()
    {
        return new EventListener() {
            @Override public void eventReceived(EventObject event)
            {
                resetAll();
            }
        };
    }

    /**
     * Handles only modified grid events. The film box at the event's grid index gets its study's
     * cached presentation reapplied if that presentation exists and is complete and the series
     * isn't reconstructed; an event is then fired for that viewport.
     */
    private EventListener createImageListener()
    {
        return new EventListener() {
            public void eventReceived(EventObject event)
            {
                final GridDatasetEvent eventFromGrid = (GridDatasetEvent)event;
                if(!eventFromGrid.isModified()) {
                    return;
                }
                FilmBox viewportFromEvent = getViewerContext(PresentationStateManager.this).getImageLayout().getSeriesView(eventFromGrid.getGridIndex());
                if(!isUsable(viewportFromEvent)) {
                    return;
                }
                String studyInstanceUid = getStudyUidOf(viewportFromEvent);
                StudyPresentation studyPresentation = getPresentation(studyInstanceUid);
                if(studyPresentation != null && studyPresentation.isComplete()) {
                    applyPresentationFor(PresentationStateManager.this, studyPresentation, viewportFromEvent);
                    getViewerContext(PresentationStateManager.this).fireEvent(new PresentationStateEvent(getViewerContext(PresentationStateManager.this), studyPresentation.getStudyInstanceUid(), viewportFromEvent) { });
                }
            }

            private boolean isUsable(FilmBox viewport)
            {
                if(viewport == null) {
                    return false;
                }
                return !viewport.getSeries().isReconstructed();
            }
        };
    }

    private TaskController getRetrievalController(StudyPresentation presentation)
    {
        return (TaskController)retrievalControllers.get(presentation.getStudyInstanceUid());
    }

    private void storeRetrievalController(StudyPresentation presentation, TaskController controller)
    {
        retrievalControllers.put(presentation.getStudyInstanceUid(), controller);
    }

    /**
     * On a workflow event, auto-saves when enabled and then calls refreshPresentations.
     */
    private EventListener createSaveListener()
    {
        return new EventListener() {
            @Override public void eventReceived(EventObject event)
            {
                autoSave(PresentationStateManager.this);
                refreshFromBus(PresentationStateManager.this);
            }
        };
    }

    /**
     * Auto-save hides error popups and passes includeUnchanged as true, using the order id derived
     * from the loaded workflow item.
     */
    private void autoSaveIfEnabled()
    {
        if(!getPresentationStore().isAutoSaveEnabled()) {
            DebugManager.getDefault().printTrace(
                "AutoSave presentation state skipped: "
                + "user preference is not set, or the user is not allowed to do it.");
            return;
        }
        savePresentations(IdValidator.toOrderId(host.getLoadManager().getWorkflowItemId()), true, true);
    }

    /**
     * Returns false at once if the ids fail validation. If orderId is among the orders related to
     * the loaded workflow item, every related order is saved; otherwise only orderId is. Each
     * order is saved separately: a null result skips that order, and any Throwable is reported
     * while the loop goes on. Example: three related orders with one failing and one returning
     * null give true, because one order produced a result.
     */
    public boolean savePresentations(OrderId orderId, boolean suppressErrorPopups, boolean includeUnchanged)
    {
        UniversalWorkflowItemId workflowId = host.getLoadManager().getWorkflowItemId();
        if(!isSaveAllowed(orderId, workflowId)) {
            return false;
        }
        ImmutableSet relatedOrderIds = PriorStudyGrouper.getRelatedStudyIds(workflowId);
        ImmutableCollection orderIds;
        if(relatedOrderIds.contains(orderId)) {
            orderIds = relatedOrderIds;
        }
        else {
            orderIds = ImmutableSet.of(orderId);
        }
        int savedCount = 0;
        for(Iterator i = orderIds.iterator(); i.hasNext();) {
            OrderId targetOrderId = (OrderId)i.next();
            try {
                Pair p = PresentationStateSaver.savePresentationState(host, getStateRegistry(), getToolRegistry(), targetOrderId, displayStates, getPresentationStore().getStateCache(), createSaveCallback(suppressErrorPopups), getApplicableItems(), presentations, includeUnchanged);
                if(p == null) {
                    continue;
                }
                // Newly saved presentations join the store list and the cache; the returned
                // viewports get their current render contexts recorded with replacement.
                List savedPresentations = (List)p.getFirst();
                for(Iterator it = savedPresentations.iterator(); it.hasNext();) {
                    StudyPresentation newPresentation = (StudyPresentation)it.next();
                    addPresentation(newPresentation);
                }
                List imageEffectsSnapshots = (List)p.getSecond();
                for(Iterator it = imageEffectsSnapshots.iterator(); it.hasNext();) {
                    FilmBox viewport = (FilmBox)it.next();
                    recordDisplayState(viewport.getRenderContext(), true);
                }
                savedCount++;
            }
            catch(Throwable e) {
                reportError(saveErrorMessage, suppressErrorPopups, e);
            }
        }
        return savedCount > 0;
    }

    /**
     * A save needs a workflow item with a relevant order and a valid order id; each failed check
     * is only traced.
     */
    private static boolean isSaveAllowed(OrderId orderId, UniversalWorkflowItemId workflowId)
    {
        if(!IdValidator.hasRelevantOrder(workflowId)) {
            DebugManager.getDefault().printTrace(
                "Save presentation state skipped: invalid association.");
            return false;
        }
        if(!IdValidator.isValidOrder(orderId)) {
            DebugManager.getDefault().printTrace(
                "Save presentation state skipped: "
                + " invalid Order Id(" + orderId + ")");
            return false;
        }
        return true;
    }

    /**
     * The store is looked up on the context at every call rather than kept in a field.
     */
    private PresentationStateSettings getPresentationStore()
    {
        return getViewer().getService(PresentationStateSettings.class);
    }

    /**
     * Callback for the upload outcome: success sets a status bar message, failure reports the
     * upload error, and handleFinally runs onSaveDone whatever the outcome.
     */
    private CallListener createSaveCallback(final boolean hideErrorPopups)
    {
        return new CallAdapter() {
            public void handleUploadResult(UploadTask job)
            {
                if(job.isSuccessful()) {
                    int itemNumber = job.getSavedCount();
                    // Example: a saved count of 1 shows "Presentation State Saved.", and a count
                    // of 3 shows "3 Presentation States Saved."
                    String message = itemNumber == 1 ? "Presentation State Saved." : ("" + itemNumber + " Presentation States Saved.");
                    getViewerContext(PresentationStateManager.this).getStatusBar().setMessage(message);
                    DebugManager.getDefault().printTrace("Presentation state saved.");
                }
                else {
                    reportErrorFor(PresentationStateManager.this, saveErrorMessage, hideErrorPopups, new Exception("DicomUploadClient error: " + job.getErrorMessage()));
                }
            }

            public void handleException(Exception e)
            {
                reportErrorFor(PresentationStateManager.this, saveErrorMessage, hideErrorPopups, e);
            }

            public void handleFinally()
            {
                getSaveDoneCallback(PresentationStateManager.this).run();
            }

            @Override
             public void handleSuccess(Object result)
            {
                handleUploadResult((UploadTask)result);
            }
        };
    }

    /**
     * hideErrorPopups only chooses between the quiet and the visible report; the debug log always
     * gets the message, with the stack trace when an exception is given.
     */
    private void reportError(String errorMessage, boolean hideErrorPopups, Throwable e)
    {
        if(hideErrorPopups) {
            ErrorLogger.getInstance().reportMessageQuietly(host.getContext(), errorMessage);
        }
        else {
            ErrorLogger.getInstance().reportMessage(host.getContext(), errorMessage);
        }
        if(e != null) {
            DebugManager.getDefault().printException(errorMessage, e);
        }
        else {
            DebugManager.getDefault().printError(errorMessage);
        }
    }

    /**
     * Adds a reference to each series; each call must be paired with deactivateAll on the same
     * list, as applyToViewers does in finally.
     */
    private static void activateAll(List studies)
    {
        for(Iterator i = studies.iterator(); i.hasNext(); ) {
            SessionSeries study = (SessionSeries)i.next();
            study.addReference();
        }
    }

    private static void deactivateAll(List studies)
    {
        for(Iterator i = studies.iterator(); i.hasNext(); ) {
            SessionSeries study = (SessionSeries)i.next();
            study.release();
        }
    }

    /**
     * Static pass-throughs to private members, called from the listeners and callbacks with an
     * explicit manager.
     */
    public static EventListener getExtensionWindowListener(PresentationStateManager manager)
    {
        return manager.extensionWindowListener;
    }

    public static void recordDisplayStateFor(PresentationStateManager manager, RenderContext renderContext, boolean alwaysReplace)
    {
        manager.recordDisplayState(renderContext, alwaysReplace);
    }

    public static void runExtensionLoad(PresentationStateManager manager)
    {
        manager.loadExtensionPresentations();
    }

    public static void applyToViewersFor(PresentationStateManager manager, ImmutableList presentations, Optional viewport)
    {
        manager.applyToViewers(presentations, viewport);
    }

    public static void reportErrorFor(PresentationStateManager manager, String errorMessage, boolean hideErrorPopups, Throwable e)
    {
        manager.reportError(errorMessage, hideErrorPopups, e);
    }

    /**
     * Returns the live map, not a copy; the retrieval callback removes entries through it.
     */
    public static Map getRetrievalControllers(PresentationStateManager manager)
    {
        return manager.retrievalControllers;
    }

    public static void resetAllFor(PresentationStateManager manager)
    {
        manager.resetAll();
    }

    public static Viewer getViewerContext(PresentationStateManager manager)
    {
        return manager.host;
    }

    public static String getStudyUidOf(FilmBox viewport)
    {
        return getStudyUid(viewport);
    }

    public static void applyPresentationFor(PresentationStateManager manager, StudyPresentation studyPresentation, FilmBox viewport)
    {
        manager.applyPresentation(studyPresentation, viewport);
    }

    public static void autoSave(PresentationStateManager manager)
    {
        manager.autoSaveIfEnabled();
    }

    public static void refreshFromBus(PresentationStateManager manager)
    {
        manager.refreshPresentations();
    }

    public static Runnable getSaveDoneCallback(PresentationStateManager manager)
    {
        return manager.onSaveDone;
    }
}
