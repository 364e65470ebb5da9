package MelvaVo;

import Viewer.Layout.Grid;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.series.PersistentImageId;

/**
 * Default strategy of a viewer, handling every layout and navigation request directly.
 */
public class DefaultStrategy implements ImageOpener {
    private final Viewer viewer;
    private final ViewLifecycleListener resources;
    
    public DefaultStrategy(Viewer viewer) {
        this.viewer = Preconditions.checkNotNull(viewer);
        // Owned by this strategy; the same instance is passed to OneUpHelper and cleared by
        // reset().
        this.resources = new LayoutStateManager();
    }

    /** {@inheritDoc} */
    @Override
    public InputResult openWithGrid(FilmBox filmBox, Grid grid) {
        // Read before setGrid so the size can be compared with the grid afterwards; reading it
        // after the change would always match.
        Grid initialMonitorGrid = LayoutUtils.getMonitorGrid(viewer.getImageLayout());
        // Taken before the grid changes, so the refresh below targets the film box's cell as it
        // was.
        int viewIndex = LayoutUtils.getViewMonitorIndex(filmBox);
        
        getViewer().getImageLayout().applyGridLayout(new GridElementLayout(grid), false);
        Grid finalMonitorGrid = LayoutUtils.getMonitorGrid(viewer.getImageLayout());
        // Only the changed cell needs a refresh while the monitor grid keeps its size
        if (initialMonitorGrid.getSize().equals(finalMonitorGrid.getSize())) {
            LayoutUtils.refreshCell(viewer.getImageLayout(), viewIndex);
        } else {
            LayoutUtils.refreshAll(viewer.getImageLayout());
        }
        return InputResult.HANDLED;
    }

    /** {@inheritDoc} */
    @Override
    public InputResult openWithGridFlag(FilmBox filmBox, Grid grid, boolean keepLinkage) {
        filmBox.setGrid(grid, keepLinkage);
        return InputResult.HANDLED;
    }

    /** {@inheritDoc} */
    @Override
    public InputResult openPair(FilmBox filmBox1, FilmBox filmBox2) {
        getViewer().getImageLayout().swapSeriesViews(filmBox1, filmBox2);
        return InputResult.HANDLED;
    }

    /** {@inheritDoc} */
    @Override
    public InputResult openImage(SessionSeries series, int objectIndex, PersistentImageId imageId, int viewIndex,
                                 SeriesViewDescription descr, boolean isClick) {
        // Runs before showImage, so the arguments are checked before anything is displayed.
        PersistentImageIds.checkImageIdArguments(series.getSeriesUid(), objectIndex, imageId);
        StudyViewUtilities.showImage(getViewer(), viewIndex, series, objectIndex, imageId, descr, isClick);
        return InputResult.HANDLED;
    }

    /** {@inheritDoc} */
    @Override
    public InputResult open(FilmBox filmBox) {
        OneUpHelper.apply1Up(filmBox, resources);
        return InputResult.HANDLED;
    }

    /** {@inheritDoc} */
    @Override
    public InputResult openWithOptions(FilmBox filmBoxUnderCursor, NavigationKey layoutNavigation) {
        // Every constant below returns; any other value falls through to the throw, and a null
        // value makes the switch itself throw a NullPointerException.
        switch (layoutNavigation) {
            case UP: return scrollUp(filmBoxUnderCursor);
            case DOWN: return scrollDown(filmBoxUnderCursor);
            case LEFT: return previousItem();
            case RIGHT: return nextItem();
            case PAGE_UP: return pageUp(filmBoxUnderCursor);
            case PAGE_DOWN: return pageDown(filmBoxUnderCursor);
            case HOME: return scrollHome(filmBoxUnderCursor);
            case END: return scrollEnd(filmBoxUnderCursor);
        }
        throw new IllegalArgumentException("Unknown LayoutNavigation: " + layoutNavigation
                + ". The default strategy should handle all LayoutNavigation types");
    }

    /** {@inheritDoc} */
    @Override
    public InputResult openSource(GridElementLayout layoutManager, boolean useFallBackGrid) {
        // This unwrapped copy is used only for the trace message; the layout manager itself is
        // what gets applied.
        Grid grid = GridIconFactory.unwrapSingleChild(layoutManager.getGridCopy());
        Log.trace("Set ViewingArea SeriesView Layout [" + grid + "] cellCount="
                  + grid.countLeafCells());
        getViewer().getImageLayout().applyGridLayout(layoutManager, useFallBackGrid);
        return InputResult.HANDLED;
    }

    /** {@inheritDoc} */
    @Override
    public InputResult openGrid(Grid grid) {
        // Hands the layout grid.copy() rather than the caller's grid.
        LayoutUtils.applyGridChange(getViewer().getImageLayout(), grid.copy());
        return InputResult.HANDLED;
    }

    /**
     * Note to developers : this method should NEVER be called.
     * The default strategy is never removed or closed.
     */
    @Override
    public void release() {
        // Always throws; the default strategy has no release path.
        throw new IllegalStateException("Default Strategy should never be removed or closed.");
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        resources.reset();
    }

    /** Scrolls up the film box under the cursor unless its content is empty. */
    private InputResult scrollUp(FilmBox filmBoxUnderCursor) {
        // Up and down skip empty content, while home, end and the page moves call the controller
        // whatever the content.
        if (filmBoxUnderCursor.getViewCount() != 0) {
            NavigationController.scrollUp(filmBoxUnderCursor);
        }
        return InputResult.HANDLED;
    }

    /** Scrolls down the film box under the cursor unless its content is empty. */
    private InputResult scrollDown(FilmBox filmBoxUnderCursor) {
        if (filmBoxUnderCursor.getViewCount() != 0) {
            NavigationController.scrollDown(filmBoxUnderCursor);
        }
        return InputResult.HANDLED;
    }

    /** Scrolls the film box under the cursor to its start. */
    private InputResult scrollHome(FilmBox filmBoxUnderCursor) {
        NavigationController.scrollHome(filmBoxUnderCursor);
        return InputResult.HANDLED;
    }

    /** Scrolls the film box under the cursor to its end. */
    private InputResult scrollEnd(FilmBox filmBoxUnderCursor) {
        NavigationController.scrollEnd(filmBoxUnderCursor);
        return InputResult.HANDLED;
    }

    /** Moves the viewer's hanging protocol to the next layout. */
    private InputResult nextItem() {
        // Left and right ignore the film box and move the viewer's hanging protocol instead.
        getViewer().getHangingProtocolController().moveNextLayout();
        return InputResult.HANDLED;
    }

    /** Moves the viewer's hanging protocol to the previous layout. */
    private InputResult previousItem() {
        getViewer().getHangingProtocolController().movePreviousLayout();
        return InputResult.HANDLED;
    }

    /**
     * Moves (scrolls) down one page in the displayed layout.
     */
    private InputResult pageDown(FilmBox filmBoxUnderCursor) {
        NavigationController.pageDown(filmBoxUnderCursor);
        return InputResult.HANDLED;
    }

    /**
     * Moves (scrolls) up one page in the displayed layout.
     */
    private InputResult pageUp(FilmBox filmBoxUnderCursor) {
        NavigationController.pageUp(filmBoxUnderCursor);
        return InputResult.HANDLED;
    }

    private Viewer getViewer() {
        return viewer;
    }
}
