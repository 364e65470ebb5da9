/*
 * Assigns each visited grid cell to the monitor it overlaps most, and appends the cell's column to
 * that monitor's list in the caller-owned monitorCells map. For each cell, visit walks a second
 * visitor over the grid field laid out in area; each of those cells stands for one monitor,
 * indexed by its column. The largest overlap seen so far is kept in shared references.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.awt.Rectangle;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class MonitorAssignment implements GridCellVisitor
{
    public final Grid grid;
    public final Rectangle area;
    public final Map monitorCells;

    public MonitorAssignment(Grid grid, Rectangle area, Map monitorCells)
    {
        this.grid = grid;
        this.area = area;
        this.monitorCells = monitorCells;
    }

    /**
     * For example, if a cell overlaps monitor 0 by 300 square pixels and monitor 1 by 500, it is
     * recorded under monitor 1.
     */
    @Override
    public void visit(int row, int col, Rectangle absoluteCellLocation)
    {
        // find the best matching monitor for this cell (the monitor with the largest intersection
        // with the areas covered by the grid).
        AtomicReference bestMonitor = new AtomicReference(-1);
        AtomicReference bestIntersection = new AtomicReference(null);

        GridCellVisitor cellVisitor = findContainingMonitorVisitor(absoluteCellLocation, bestMonitor, bestIntersection);
        Rectangle gridArea = area;
        GridIconFactory.visitCellsIn(grid, cellVisitor, gridArea);

        // The index stays -1 only if the monitor grid yields no cells at all, since the first
        // monitor visited is always accepted.
        Preconditions.checkState(((Integer)bestMonitor.get()).intValue() != -1, "The SeriesView *must* be in one of the monitors");
        List monitorCellCollection = (List)monitorCells.get(bestMonitor.get());
        if (monitorCellCollection == null)
        {
            monitorCellCollection = Lists.newArrayList();
            monitorCells.put(bestMonitor.get(), monitorCellCollection);
        }
        // Only the column is stored, so cells in different rows of one column add the same value
        // again.
        monitorCellCollection.add(Integer.valueOf(col));
    }

    private int area(Rectangle r)
    {
        // For disjoint rectangles, intersection returns negative width and height, whose product
        // would be positive; isEmpty maps that case to zero.
        return r.isEmpty() ? 0 : r.width * r.height;
    }

    private GridCellVisitor findContainingMonitorVisitor(final Rectangle absoluteCellLocation, final AtomicReference bestMonitor, final AtomicReference bestIntersection)
    {
        return new GridCellVisitor()
        {
            @Override
            public void visit(int row, int col, Rectangle absoluteMonitorArea)
            {
                Preconditions.checkState(col != -1, "findContainindMonitor() visitor should only be used in undivided grids");
                Rectangle intersection = absoluteMonitorArea.intersection(absoluteCellLocation);
                // The strict comparison means that on equal areas the earlier monitor is kept.
                if ((bestIntersection.get() == null) || (area((Rectangle)bestIntersection.get()) < area(intersection)))
                {
                    bestIntersection.set(intersection);
                    bestMonitor.set(Integer.valueOf(col));
                }
            }
        };
    }
}
