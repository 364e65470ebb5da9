/*
 * Enters and leaves MPR mode for a viewer, holding at most one MprHandler at a time. startMpr
 * builds a resliced view state, creates the handler, registers it with the viewer's image loader
 * and switches the view into MPR display. exitMpr notifies the exit listener, unregisters the
 * handler, optionally passes on the active view's monitor index, restores the non-MPR view and
 * disposes the handler. While a handler is active, createOverlays offers a LineRotateTool for
 * other resliced views whose source matches it. Starting twice, or exiting without a start, throws
 * IllegalStateException.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.syrobex.lib.imaging.FrameOfReference;

import java.util.Collections;
import java.util.List;

public class MprController
{
    public MprController(IndexedItem currentViewerProvider, MprExitListener callback)
    {
        viewerFactory = currentViewerProvider;
        frameOfReferenceSource = callback;
    }

    /**
     * Returns an empty list unless the view's film box matches the active handler's source and a
     * positioner can be built. Otherwise it returns a single LineRotateTool tied to the current
     * MPR view.
     */
    public List createOverlays(ImageView viewToLink)
    {
        FilmBox container = viewToLink.getDataSource();
        ImageSelection viewSelection = ImageSelection.of(container);
        if(!matchesSource(viewSelection))
            return Collections.emptyList();
        SlicePositioner provider = createPositioner(viewToLink);
        return provider != null ? Collections.singletonList(new LineRotateTool(viewToLink, provider)) : Collections.emptyList();
    }

    public void startMpr(Viewer viewer, FilterKind filterKind, ReslicedImageFactory reslicer)
    {
        // Checked first, so a second start fails before any reslicing work is done.
        ensureNotActive();
        ViewportHost state = reslicer.createResliced(viewer, filterKind, null);
        mprHandler = createMprHandler(state, reslicer, LayoutUtils.getViewGrid(state.getImageView().getDataSource()), viewer, createEventListener(viewer));
        state.refresh();
        registerHandler(viewer, mprHandler);
        // Passing true turns the 3D cursor on unless the current view is 3D, and disposes the
        // viewer's reformat context.
        applyView(mprHandler.getCurrentView(), true);
    }

    public void exitMpr(Viewer viewer, boolean persist)
    {
        if(mprHandler == null)
            throw new IllegalStateException("Cannot exit MPR mode if no strategy is set. Enter MPR first.");
        // The listener is told first, while mprHandler is still set, so during the callback
        // getCurrentView and matchesSource still answer for the MPR session.
        frameOfReferenceSource.onResult(this);
        unregisterHandler(viewer, mprHandler);
        // With persist set and a provider present, the active view's monitor index is handed on
        // through a LayoutState whose getCount returns that index.
        if(viewerFactory != null && persist)
        {
            ImageView activeView = mprHandler.getActiveView();
            int cellIndex = getViewMonitorIndex(activeView);
            viewerFactory.handle(createCountCallback(cellIndex));
        }
        ImageView nonMprView = mprHandler.getCurrentView();
        nonMprView.hideHeader();
        // Passing false turns the 3D cursor off before the viewer is refreshed.
        applyView(nonMprView, false);
        mprHandler.dispose();
        // Clearing the field lets startMpr run again and makes getCurrentView return null.
        mprHandler = null;
    }

    /**
     * Wraps the cell index in a LayoutState. The typed accept ignores its argument, and the Object
     * accept casts to MonitorSeriesState before delegating to it.
     */
    private static LayoutState createCountCallback(final int cellIndex)
    {
        return new LayoutState() {

            public void accept(MonitorSeriesState callback)
            {
            }

            @Override
            public int getCount()
            {
                return cellIndex;
            }

            @Override
            public void accept(Object obj)
            {
                accept((MonitorSeriesState)obj);
            }
        };
    }

    public boolean matchesSource(ImageSelection selection)
    {
        return mprHandler != null ? mprHandler.matchesSource(selection) : false;
    }

    public ImageView getCurrentView()
    {
        return mprHandler != null ? mprHandler.getCurrentView() : null;
    }

    /**
     * Returns false when no MPR view is active. Otherwise it compares the current view's series
     * frame of reference with the given one.
     */
    public boolean isCurrentFrame(FrameOfReference frameOfReference)
    {
        ImageView imageView = getCurrentView();
        return imageView != null ? imageView.getRenderContext().getSeriesModel().getFrameOfReference().equals(frameOfReference) : false;
    }

    /**
     * Returns null when the view has no reslice, when it is itself the MPR view, or when no MPR
     * view is active.
     */
    private SlicePositioner createPositioner(ImageView viewToRotate)
    {
        if(!MprUtils.hasReslice(viewToRotate))
            return null;
        ImageView slicingView = getCurrentView();
        if(slicingView == viewToRotate)
            return null;
        if(slicingView != null)
            return new SlicePositioner(slicingView);
        else
            return null;
    }

    /**
     * View changes are routed to refreshView in MPR mode. setBusy is turned into exitMpr, with the
     * busy flag used as the persist argument.
     */
    private MprViewListener createEventListener(final Viewer viewer)
    {
        return new MprViewListener() {

            @Override
            public void onViewChanged(ImageView changedImageView)
            {
                refreshView(changedImageView, true);
            }

            @Override
            public void setBusy(boolean busy)
            {
                exitMpr(viewer, busy);
            }

        };
    }

    private void ensureNotActive()
    {
        if(mprHandler != null)
            throw new IllegalStateException("Cannot enter MPR mode if there is already a strategy. Exit MPR first.");
        else
            return;
    }

    /**
     * Does nothing when the view has no film box or its film box has no viewing area.
     */
    private static void applyView(ImageView currentImageView, boolean newValue)
    {
        Viewer viewer = getViewerOf(currentImageView);
        if(viewer == null)
            return;
        AbstractViewerSession currentFrame = viewer.getModel();
        if(newValue)
        {
            currentFrame.set3dCursorEnabled(!MprUtils.isView3D(currentImageView));
            VolumeReformatController.disposeContext(viewer);
        } else
        {
            currentFrame.set3dCursorEnabled(false);
        }
        refreshViewer(viewer);
    }

    /**
     * The viewing area's context is cast to Viewer, so any other context type would throw
     * ClassCastException here.
     */
    private static Viewer getViewerOf(ImageView imageView)
    {
        FilmBox filmBox = imageView.getDataSource();
        if(filmBox == null)
            return null;
        ViewingArea activeViewingArea = filmBox.getViewingArea();
        return activeViewingArea != null ? (Viewer)activeViewingArea.getContext() : null;
    }

    /**
     * Series views are refreshed first and then paused.
     */
    private static void refreshViewer(Viewer viewer)
    {
        viewer.getImageLayout().refreshSeriesViews();
        viewer.getImageLayout().pauseSeriesViews();
    }

    private static int getViewMonitorIndex(ImageView imageView)
    {
        return LayoutUtils.getViewMonitorIndex(imageView.getDataSource());
    }

    private static MprHandler createMprHandler(ViewportHost undoBuilder, ReslicedImageFactory reslicer, Grid viewerGrid, Viewer viewer, MprViewListener eventListener)
    {
        return new MprHandler(undoBuilder, reslicer, viewerGrid, viewer, eventListener);
    }

    private static void registerHandler(Viewer viewer, MprHandler handler)
    {
        viewer.getHangingProtocolController().getImageLoader().addHandler(handler);
        viewer.getImageLayout().refreshSeriesViews();
    }

    private static void unregisterHandler(Viewer viewer, MprHandler handler)
    {
        // The views are refreshed even when there is no handler to remove.
        if(handler != null)
            viewer.getHangingProtocolController().getImageLoader().removeHandler(handler);
        viewer.getImageLayout().refreshSeriesViews();
    }

    public static void refreshView(ImageView imageView, boolean newValue)
    {
        applyView(imageView, newValue);
    }

    private final IndexedItem viewerFactory;
    private final MprExitListener frameOfReferenceSource;
    private MprHandler mprHandler;
}
