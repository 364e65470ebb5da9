/*
 * Keeps a ViewingArea's grid in step with its monitor layout and carries out grid requests through
 * LayoutUtils. One listener, registered on both the host panel and its context, refits the monitor
 * grid whenever either one is shown, resized or moved. After clear() detaches it and drops the
 * host, every request returns -1 or null, or does nothing.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Applies grid layouts based on the current monitor layout.
 */
public class MonitorGridLayoutListener implements GridLayoutStrategy
{
    private ViewingArea gridHost;
    private ComponentListener resizeListener;

    public MonitorGridLayoutListener(ViewingArea gridHost)
    {
        this.gridHost = gridHost;
        resizeListener = createResizeListener();
        // The same listener object goes on both components so that clear() can remove it from
        // each.
        gridHost.getPanel().addComponentListener(resizeListener);
        gridHost.getContext().addComponentListener(resizeListener);
    }

    private ComponentListener createResizeListener()
    {
        return new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                reflowGrid();
            }

            @Override
            public void componentResized(ComponentEvent e)
            {
                reflowGrid();
            }

            @Override
            public void componentMoved(ComponentEvent e)
            {
                reflowGrid();
            }
        };
    }

    /**
     * Remove listeners and release resources
     */
    public void clear()
    {
        // Returns early on a repeated call, so clear() may be called more than once.
        if (gridHost == null)
        {
            return;
        }
        gridHost.getPanel().removeComponentListener(resizeListener);
        gridHost.getContext().removeComponentListener(resizeListener);
        gridHost = null;
        resizeListener = null;
    }

    public int indexOfSlot(int cellIndex, Grid desiredGridLayout)
    {
        if (gridHost == null)
        {
            return -1;
        }
        // A copy of the current grid is passed along, and the returned monitor number is mapped to
        // a cell index in the monitor grid.
        int monitors = LayoutUtils.applyGridAndRestore(gridHost, desiredGridLayout, LayoutUtils.getCopiedGrid(gridHost), cellIndex, false);
        Log.trace("Set SeriesView layout grid[" + desiredGridLayout + " cellCount=" + desiredGridLayout.countLeafCells() + "] on monitor " + monitors);
        return LayoutUtils.monitorToCellIndex(LayoutUtils.getMonitorGrid(gridHost), monitors);
    }

    public void setSlotPosition(int sourceIndex, int targetIndex)
    {
        if (gridHost == null)
        {
            return;
        }
        Log.trace("Swap monitor grid SeriesView sourceIndex=" + sourceIndex + " targetIndex=" + targetIndex);
        LayoutUtils.swapMonitors(gridHost, sourceIndex, targetIndex);
    }

    public void applyGrid(Grid grid)
    {
        if (gridHost == null)
        {
            return;
        }
        Log.trace("Set SeriesView layout grid[" + grid + " cellCount=" + grid.countLeafCells() + "] on selected monitor");
        LayoutUtils.applyGrid(gridHost, grid);
    }

    public Grid createDefaultGrid()
    {
        // Also null while the panel is not showing, which makes indexOf return -1.
        if (gridHost == null || !gridHost.getPanel().isShowing())
        {
            return null;
        }

        return LayoutUtils.getCopiedGrid(gridHost);
    }

    public int indexOf(FilmBox filmBox)
    {
        if (createDefaultGrid() == null)
        {
            return -1;
        }
        return LayoutUtils.getViewMonitorIndex(filmBox);
    }

    private void reflowGrid()
    {
        if ((gridHost == null) || !gridHost.getPanel().isShowing())
        {
            return;
        }
        Grid currentGrid = LayoutUtils.getMonitorGrid(gridHost);
        Grid adoptedGrid = LayoutUtils.adoptGrid(gridHost.getPanel(), currentGrid);
        // The layout is reapplied and revalidated only when fitting changes the grid, so events
        // that change nothing do no layout work.
        if (!adoptedGrid.equals(currentGrid))
        {
            gridHost.applyGridLayout(new GridElementLayout(adoptedGrid), false);
            gridHost.revalidateArea();
        }
    }
}
