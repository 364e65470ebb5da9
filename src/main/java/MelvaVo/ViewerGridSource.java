package MelvaVo;

import Viewer.Layout.Grid;

/**
 * Implements a LayoutSource from a Viewer.
 */

public class ViewerGridSource implements LayoutSource {

    private Viewer viewer;

    /**
     * Construct a LayoutSource from a Viewer.
     *
     * @param v The Viewer from which this LayoutSource is derived.
     */
    public ViewerGridSource(Viewer v) {
        super();

        this.viewer = v;
    }

    /**
     * Get the current Grid of the Viewer.
     *
     * @return The current Grid.
     */
    @Override
    public Grid getCurrentGrid() {
        // The current grid belongs to the layout of the selected series view.
        return this.viewer.getImageLayout().getSelectedSeriesView().getLayoutHost().getGrid();
    }

    /**
     * Get the prior Grid of the Viewer.
     *
     * @return The prior Grid.
     */
    @Override
    public Grid getPriorGrid() {
    	return this.viewer.getImageLayout().getLayoutManager().getGridCopy();
    }

    /**
     * Set the current Grid of the Viewer.
     *
     * @param g The current Grid.
     */
    @Override
    public void setCurrentGrid(Grid g) {
    	// The selected series view is looked up on each call, not kept.
    	FilmBox filmBox = viewer.getImageLayout().getSelectedSeriesView();
    	filmBox.setGrid(g, false);
    }

    /**
     * Set the prior Grid of the Viewer.
     *
     * @param g The prior Grid.
     */
    @Override
    public void setPriorGrid(Grid g) {
        GridElementLayout layout = new GridElementLayout(g);
		this.viewer.getImageLayout().applyGridLayout(layout, false);
    }

    /**
     * Refills the stale series views of the viewing area.
     */
    @Override
    public void reset() {
    	this.viewer.getImageLayout().fillStaleSeriesViews();
    }

    @Override
    public void setGrids(Grid priorGrid, Grid currentGrid) {
        setPriorGrid(priorGrid);
        setCurrentGrid(currentGrid);
    }
}
