/*
 * Holds a prior grid and a current grid, which can be set one at a time or together, and can be
 * reset.
 */
package MelvaVo;

import Viewer.Layout.Grid;

public interface LayoutSource {

	Grid getPriorGrid();

	Grid getCurrentGrid();

	void setPriorGrid(Grid grid);

	void setCurrentGrid(Grid grid);

	void reset();

	void setGrids(Grid priorGrid, Grid currentGrid);

}
