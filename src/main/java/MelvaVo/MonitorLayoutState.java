/*
 * Captures one monitor's part of a viewing area from an ImageView so it can be put back later. The
 * constructor records the monitor index, the film box's series state, a copy of that monitor's
 * grid cell and the image info of each leaf cell on the monitor. restoreLayout reapplies the grid
 * and cell views through LayoutUtils, hands the series state to the LayoutState, then restores
 * multiple selection.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Captures and restores the layout of a single monitor.
 */
public class MonitorLayoutState implements IndexedItem {

    private final MonitorSeriesState position;
    private final Grid monitorGrid;
    private final int monitorIndex;
    private final List<ViewerMarker> cellViews;
    private final ViewingArea viewingArea;

    public MonitorLayoutState(ImageView imView) {
        FilmBox filmBox = Preconditions.checkNotNull(imView.getDataSource());
        viewingArea = Preconditions.checkNotNull(filmBox.getViewingArea());
        monitorIndex = LayoutUtils.getViewMonitorIndex(filmBox);
        // The monitor index must be non-negative.
        Preconditions.checkState(getPosition() >= 0);
        Grid gr = LayoutUtils.getMonitorGrid(viewingArea);
        position = new MonitorSeriesState(filmBox);
        Grid cell = GridIconFactory.getCell(gr, getPosition());
        // A 1x1 grid is used when no cell is found for this monitor.
        monitorGrid = cell == null ? new Grid(1, 1) : cell.copy();
        cellViews = Lists.newArrayList();
        int cellCount = monitorGrid.countLeafCells();
        // The monitor's leaf cells are taken as consecutive indexes; for example, firstCell 4 and
        // cellCount 3 capture cells 4, 5 and 6.
        int firstCell = LayoutUtils.monitorToCellIndex(gr, getPosition());
        for (int cellIndex = firstCell; cellIndex < firstCell + cellCount; cellIndex++) {
            cellViews.add(viewingArea.getImageInfo(cellIndex));
        }
    }

    public void restoreLayout(LayoutState state) {
        Log.trace("Restore layout state on monitor(" + monitorIndex + ") grid[" + monitorGrid
                + " cellCount=" + monitorGrid.countLeafCells() + "]");
        // The layout is restored at the monitor position given by state.getCount().
        final int currentPos = state.getCount() == getPosition()
                ? getPosition() : state.getCount();
        LayoutUtils.restoreMonitorLayout(viewingArea, currentPos, monitorGrid, cellViews);
        state.accept(position);
        SynchronizedToolFeature.getMultipleSelection(viewingArea.getContext()).restoreMultipleSelection();
    }

    @Override
    public int getPosition() {
        return monitorIndex;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [monitorGrid=" + monitorGrid + ", monitorIndex="
                + getPosition() + "]";
    }

    @Override
    public void handle(SelectionListener sl) {
        // handle expects a LayoutState; any other SelectionListener throws ClassCastException.
        restoreLayout((LayoutState) sl);
    }

}
