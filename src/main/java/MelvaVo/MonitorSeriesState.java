package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.lib.imaging.WindowLevel;

/**
 * Snapshot of the state of a FilmBox at a particular point in time,
 * together with its location (monitor index, and index within that monitor).
 */
public class MonitorSeriesState implements MarkerInterface {

    private final DatasetKey     seriesInfo;

    private final SeriesViewDescription layoutState; //used for image view state

    private final int           monitorIndex;

    private final int           seriesViewIndexRelativeToMonitor;

    private final Grid          imageViewGrid;

    private final int           selectedImageViewIndex;

    private final StackPositionIndex   imageViewStackPosition;

    private final boolean       superSeries;

    private final WindowLevel   windowLevel;

    /**
     * Constructs a MonitorSeriesState by copying the current state of a
     * FilmBox. The layout's monitor grid is used to compute the location
     * (monitor-index, and index in monitor) of the view.
     *
     * @param view
     *            The view being copied.
     */
    public MonitorSeriesState(FilmBox view) {
        // Monitor index and in-monitor index are fixed here. A later layout change does not update
        // this snapshot.
        Grid monitorGrid = LayoutUtils.getMonitorGrid(view.getViewingArea());
        int fullGridIndex = LayoutUtils.indexOfView(view);
        monitorIndex = LayoutUtils.getViewMonitorIndex(view);
        int offset = 0;
        // Sums the cells of every monitor before this one. Example: monitors of 4 and 2 cells,
        // view at full index 5 on monitor 1: offset 4, relative index 1.
        for (int i = 0; i < monitorIndex; ++i) {
            offset += GridIconFactory.cellCountAt(monitorGrid, i);
        }
        seriesViewIndexRelativeToMonitor = fullGridIndex - offset;
        seriesInfo = view.getSeries().createSeriesHandle();
        imageViewGrid = view.getLayoutHost().getGrid();
        selectedImageViewIndex = view.getSelectedIndex();
        layoutState = new SeriesViewDescription(view.getDisplayOptions());
        imageViewStackPosition = view.getCurrentView().getRenderContext().getPrimaryImageRef();
        superSeries = view.getViewingArea().isSuperSeriesAt(fullGridIndex);
        windowLevel = view.getCurrentView().getRenderContext().getDisplayParameters().getWindowLevel();
    }

    /** The window level of the selected image view when the snapshot was taken. */
    public WindowLevel getWindowLevel() {
        return windowLevel;
    }

    public DatasetKey getSeriesInfo() {
        return seriesInfo;
    }

    public Grid getImageViewGrid() {
        // Callers get the result of copy() rather than the stored field.
        return imageViewGrid.copy();
    }

    public int getSeriesViewIndexRelativeToMonitor() {
        return seriesViewIndexRelativeToMonitor;
    }

    public int getSelectedImageViewIndex() {
        return selectedImageViewIndex;
    }

    /**
     * Builds a new SeriesViewDescription from the stored one on every call.
     */
    public SeriesViewDescription copyLayoutState() {
        return new SeriesViewDescription(layoutState);
    }

    public StackPositionIndex getImageViewStackPosition() {
        return imageViewStackPosition;
    }

    public int getMonitorIndex() {
        return monitorIndex;
    }

    public boolean isSuperSeries() {
        return superSeries;
    }

    @Override
    public String toString() {
        // Goes through the getters, so the grid printed is the result of copy().
        return getClass().getSimpleName()
            + "[" + seriesInfo.toString() + "]"
            + " monitorIndex=" + getMonitorIndex()
            + " seriesViewIndexRelativeToMonitor=" + getSeriesViewIndexRelativeToMonitor()
            + " imageViewGrid=" + getImageViewGrid()
            + " selectedImageViewIndex=" + getSelectedImageViewIndex()
            + " ImageViewStackPosition=" + getImageViewStackPosition()
            + " superSeries=" + isSuperSeries();
    }
}
