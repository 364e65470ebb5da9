/*
 * Keeps a viewer in MPR mode while this handler sits on the chain of input handlers, answering
 * each open request with an InputResult. The current ViewportHost in state is the only mutable
 * data. Null means no MPR view is active, and each replacement builds the new host from the old
 * one before closing the old one. Opening an image does one of three things: it builds a resliced
 * MPR view, defers until an unloaded series arrives, or falls back to a one-up display and asks to
 * be removed from the chain. A StudyEvent listener finishes deferred opens, and dispose must be
 * called to unregister it.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.util.EventObject;

/**
 * Handler for displaying MPR series. This class takes over series opens while in an MPR state.
 */
public class MprHandler extends UnhandledEventHandler {
    /**
     * Null when no MPR view is active; an MprViewState marks an open that is waiting for its
     * series to load.
     */
    private ViewportHost state;

    private final ReslicedImageFactory stateFactory;
    private final Grid mprLayout;
    private final Viewer context;
    private final MprViewListener viewCallback;
    /**
     * Separate layout managers hold the one-up state for non-MPR views and for MPR views, and open
     * uses them.
     */
    private final LayoutStateManager oneUpCollection;
    private final LayoutStateManager mprCollection;
    private final EventListener eventListener;

    public MprHandler(final ViewportHost state,
                      final ReslicedImageFactory stateFactory,
                      final Grid mprLayout,
                      final Viewer context,
                      final MprViewListener viewCallback) {
        this.state = state;
        this.stateFactory = stateFactory;
        this.mprLayout = mprLayout;
        this.context = context;
        this.viewCallback = viewCallback;
        // The same listener instance is kept so that dispose can remove it from the context.
        this.eventListener = createEventListener();
        this.context.getContext().addListener(StudyEvent.class, eventListener);
        this.oneUpCollection = new LayoutStateManager();
        this.mprCollection = new LayoutStateManager();
    }

    private EventListener createEventListener() {
        return new EventListener() {
            @Override
            public void eventReceived(final EventObject event) {
                // Ignore unknown or null states
                if (!(state instanceof MprViewState)) {
                    return;
                }

                final MprViewState delegate = (MprViewState) state;
                final String delegateSource = delegate.getContext().getSeriesUid();

                // The cast relies on the listener being registered only for StudyEvent. An event
                // for the waiting series completes the deferred open; events for other series are
                // ignored.
                final String sourceString = ((StudyEvent)event).getSourceString();
                if ( sourceString.equals(delegateSource)) {
                    applyLayout(delegate);
                }
            }
        };
    }

    private void applyLayout(final MprViewState delegate) {
        // Resolves the persistent image id recorded by enterMprState to an index in the series and
        // targets the film box at the recorded frame index.
        final int index = PersistentImageIds.findImage(delegate.getContext(), delegate.getImageId()).getSeriesIndex();
        final FilmBox filmBox = context.getImageLayout().getSeriesView(delegate.getFrameIndex());

        displayMprSeries(delegate.getContext(), index, delegate.getLoader(), delegate.isFlagged(), filmBox);
    }

    // *** UnhandledEventHandler

    @Override
    public InputResult openWithOptions(final FilmBox view, final NavigationKey key) {
        // Only allow page keys to modify the view
        switch (key) {
            // Page keys are claimed only for views showing the MPR source; every other key passes
            // down the chain.
            case PAGE_DOWN:
            case PAGE_UP:
                return canHandle(view);

            default:
                return InputResult.UNHANDLED;
        }
    }

    @Override
    public InputResult openSource(final GridElementLayout source, final boolean isPatientChange) {
        // Always leave the MPR state when changing sources
        exitMpr();

        // Returned as unhandled so the source change continues down the chain, and with removal
        // because MPR mode has ended.
        return InputResult.UNHANDLED_AND_REMOVE;
    }

    @Override
    public InputResult openGrid(final Grid grid) {
        // Always leave the MPR state when changing layout
        exitMpr();

        return InputResult.UNHANDLED_AND_REMOVE;
    }

    @Override
    public InputResult open(final FilmBox view) {
        // Both branches force one-up, but MPR and non-MPR views keep separate layout managers; the
        // event is always consumed.
        if (!isMprSeries(view)) {
            // Force a 1x1 layout
            OneUpHelper.apply1Up(view, oneUpCollection);
        } else {
            // Force a 1x1 layout
            OneUpHelper.apply1Up(view, mprCollection);
        }

        return InputResult.HANDLED;
    }

    @Override
    public InputResult openWithGrid(final FilmBox view, final Grid grid) {
        return canHandle(view);
    }

    @Override
    public InputResult openWithGridFlag(final FilmBox view, final Grid grid, final boolean displayFlaggedState) {
        return canHandle(view);
    }

    @Override
    public InputResult openImage(final SessionSeries series,
                                 final int imageIndex,
                                 final PersistentImageId imageId,
                                 final int viewIndex,
                                 final SeriesViewDescription loader,
                                 final boolean displayFlaggedState) {
        // Only views that already show the MPR source are taken over; anything else, including a
        // missing view, is left to later handlers.
        final FilmBox view = context.getImageLayout().getSeriesView(viewIndex);

        if (view == null) {
            return InputResult.UNHANDLED;
        }

        if (!isMprSeries(view)) {
            return InputResult.UNHANDLED;
        }

        int actualImageIndex = imageIndex;

        // A persistent id is resolved to an index when the series is loaded. Otherwise the open is
        // deferred into an MprViewState until a StudyEvent for this series arrives.
        if (imageId != PersistentImageId.NOT_USED) {
            if (series.isLoaded()) {
                actualImageIndex = PersistentImageIds.findImage(series, imageId).getSeriesIndex();
            } else {
                enterMprState(series, imageId, viewIndex, loader, displayFlaggedState);
                return InputResult.HANDLED;
            }
        }

        return displayMprSeries(series, actualImageIndex, loader, displayFlaggedState, view);
    }

    private void enterMprState(final SessionSeries series,
                               final PersistentImageId imageId,
                               final int viewIndex,
                               final SeriesViewDescription loader,
                               final boolean displayFlaggedState) {
        // The resliced host is built from the current state before that state is closed. The
        // MprViewState keeps every argument so that applyLayout can replay the open later.
        final ViewportHost oldState = state;
        final ViewportHost reslicedState = stateFactory.createFromLocation(context.getImageLayout(), state);
        state = new MprViewState(reslicedState, context.getImageLayout(),
                                      series, imageId, viewIndex, loader, displayFlaggedState);
        closeState(oldState);

        viewCallback.onViewChanged(getCurrentView());
    }

    /**
     * MPR display needs both a suitable series and the grid that MPR started with. A series that
     * is already a reslice is used directly. Any other series gets a new oblique reformat with a
     * random UID, placed at the midpoint of its frame of reference. If either test fails, the
     * series is shown one-up instead and the handler asks to be removed.
     */
    private InputResult displayMprSeries(final SessionSeries series, final int imageIndex,
                                         final SeriesViewDescription loader, final boolean displayFlaggedState,
                                         final FilmBox view) {
        final ImageSeries fromSeries = series.getImageSeries(imageIndex);
        final boolean isSuitable = isSuitableSeries(fromSeries);
        final Grid grid = LayoutUtils.getViewGrid(view);

        if (isSuitable && mprLayout.equals(grid)) {
            FilterKind retrievable = null;

            if (MprUtils.isReslice(fromSeries)) {
                retrievable = (FilterKind) fromSeries;
                final ViewportHost oldState = state;
                state = stateFactory.createResliced(context, retrievable, state);
                closeState(oldState);
            } else {
                // getFilterType reads the current view, so it runs here before state is replaced.
                // This carries over the previous view's filter, or MPR_AVERAGE when there is no
                // previous view.
                retrievable = ReformatHelper.createObliqueReformat(
                    context, fromSeries,
                    fromSeries.getSeriesImageId(), Uid.getRandomUid(),
                    getFilterType(), SeriesCategory.internalVisible);
                final ViewportHost oldState = state;
                state = stateFactory.createResliced(context, retrievable, state);
                closeState(oldState);

                // The location comes from the source series' own image parameters, so the oblique
                // view opens at that image's world midpoint in its frame of reference.
                final ImageParameters parameters = fromSeries.getImageParameters(fromSeries.getSeriesImageId());
                final AbsoluteLocation location =
                    new AbsoluteLocation(parameters.getFrameOfReference(),
                                         parameters.getMidpointWorld());
                MprUtils.applyOrientationAndLocation(fromSeries, state.getImageView(), location, true);

                // Register the reformat before starting its task.
                MprUtils.registerReslice(context, retrievable);
                retrievable.getImageSource().initialize();
            }

            // Listeners learn of the new view before it is refreshed.
            viewCallback.onViewChanged(getCurrentView());

            state.refresh();
            return InputResult.HANDLED;
        } else if (!isSuitable) {
            DebugManager.getDefault().printTrace("Series " + fromSeries.getDataset().getDescription()
                        + " is not suitable for MPR mode. Displaying as one-up");
        } else if (!mprLayout.equals(grid)) {
            DebugManager.getDefault().printTrace(
                "Current layout differs from original MPR layout, displaying " + fromSeries.getDataset().getDescription()
                    + " as one-up");
        }

        // Read from the current state before that state is closed below, so the one-up image lands
        // in the same slot of the area.
        final int realIndex = state.getActiveImageView().getDataSource().findIndexInArea();

        viewCallback.setBusy(false);
        // Maps that slot into a 1x1 grid so the series fills a single view.
        final int emptyIndex =
            context.getImageLayout().getController().indexOfSlot(realIndex, new Grid(1, 1));
        StudyViewUtilities.showImage(context, emptyIndex,
                                     series, imageIndex, PersistentImageId.NOT_USED,
                                     loader, displayFlaggedState);
        // Closing and clearing state ends MPR mode; HANDLED_AND_REMOVE then drops this handler
        // from the chain.
        closeState(state);
        state = null;
        return InputResult.HANDLED_AND_REMOVE;
    }

    @Override
    public InputResult openPair(final FilmBox primary, final FilmBox secondary) {
        if (!isMprSeries(primary) && !isMprSeries(secondary)) {
            return InputResult.UNHANDLED;
        }

        // When the two views sit at different positions, they are swapped through the viewing area
        // of whichever one shows the MPR source, with the primary checked first.
        if (primary.getViewingArea().indexOfSeriesView(primary) != primary.getViewingArea().indexOfSeriesView(secondary)) {
            if (isMprSeries(primary)) {
                primary.getViewingArea().swapSeriesViews(primary, secondary);
            } else {
                secondary.getViewingArea().swapSeriesViews(primary, secondary);
            }
        }

        return InputResult.HANDLED;
    }

    @Override
    public void reset() {
        // Clears the busy flag that exitMpr sets.
        viewCallback.setBusy(false);
    }

    // *** Public Methods

    public void dispose() {
        context.getContext().removeListener(StudyEvent.class, eventListener);
        closeState(state);
    }

    public boolean matchesSource(final ImageSelection series) {
        // Without an active state nothing belongs to MPR, so every view is treated as non-MPR.
        if (state == null) {
            return false;
        }

        return state.canAccept(series);
    }

    public ImageView getCurrentView() {
        if (state == null) {
            return null;
        }

        return state.getImageView();
    }

    public ImageView getActiveView() {
        return state.getActiveImageView();
    }

    // *** Private Methods

    private InputResult canHandle(final FilmBox view) {
        return isMprSeries(view) ? InputResult.HANDLED : InputResult.UNHANDLED;
    }

    /*
     * Get the desired filter type for series views, defaulting to an MPR average
     */
    private VolumeRenderParameters.FilterType getFilterType() {
        final ImageView previousView = getCurrentView();
        if (previousView == null) {
            return VolumeRenderParameters.FilterType.MPR_AVERAGE;
        }
        return MprUtils.getFilterType(previousView);
    }

    private static void closeState(final ViewportHost oldState) {
        if (oldState == null) {
            return;
        }
        // The old host is refreshed before it is reset. A null host is ignored, so callers can
        // close without checking first.
        oldState.refresh();
        oldState.reset();
    }

    private static boolean isSuitableSeries(final ImageSeries image) {
        if (image.isEmpty()) {
            return false;
        }

        // A series is suitable when it is non-empty and ImageValidator reports no reformat error
        // for it.
        return ImageValidator.getReformatError(image, null) == null;
    }

    private boolean isMprSeries(final FilmBox view) {
        return matchesSource(ImageSelection.of(view));
    }

    private void exitMpr() {
        // Marks the view busy; reset, or the one-up fallback in displayMprSeries, clears the flag
        // again.
        viewCallback.setBusy(true);

        closeState(state);
        state = null;
    }
}
