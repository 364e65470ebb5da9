/*
 * Holds a series' presentation, render selection, layout grid and a lock flag for a
 * GridLayoutHost. The grid starts at the presentation's grid size and passes through Grid.copy on
 * every read and write.
 */
package MelvaVo;

import Viewer.Layout.Grid;

public class DisplayState
implements GridLayoutHost
{
    private final SeriesViewDescription owner;
    private final RenderContext series;
    private Grid grid;
    private boolean visible = true;

    public DisplayState(SeriesViewDescription owner, RenderContext series)
    {
        this.owner = owner;
        this.series = series;
        this.grid = new Grid(owner.getGridSize());
    }

    @Override
    public SeriesViewDescription getPresentation()
    {
        return owner;
    }

    @Override
    public RenderContext getSelection()
    {
        return series;
    }

    @Override
    public Grid getGrid()
    {
        return this.grid.copy();
    }

    @Override
    public void setGrid(Grid grid)
    {
        this.grid = grid.copy();
    }

    @Override
    public boolean isLocked()
    {
        // The lock flag lives in the visible field and starts true.
        return visible;
    }

    @Override
    public void setLocked(boolean locked)
    {
        this.visible = locked;
    }
}
