/*
 * Describes a monitor layout as a grid plus one view description per leaf cell, rejecting a
 * mismatch in those counts at construction. The grid's copy() is stored, and another copy is
 * returned on each read. The layout counts as enabled only when WindowLevelHelper.allValid accepts
 * the view descriptions. Equality and hashing use the grid and the view list.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import Viewer.Layout.Grid;

import java.util.Iterator;
import java.util.List;

public class GridLayoutDescriptor implements MonitorLayout
{
	private final Grid grid;
	private final List viewDescriptions;

	public GridLayoutDescriptor(final GridSize gridSize, final List views)
	{
		this(new Grid(gridSize.getRows(), gridSize.getColumns()), views);
	}

	public GridLayoutDescriptor(final Grid grid, final List views)
	{
		// The number of leaf cells must equal the number of views; any mismatch throws before any
		// field is set.
		if (grid.countLeafCells() != views.size())
		{
			throw new IllegalArgumentException("The grid cell count should match the number of viewDescriptions"); //$NON-NLS-1$
		}

		this.grid = grid.copy();
		this.viewDescriptions = CollectionUtilities.finalList(views);
	}

	@Override
	public Grid getGrid()
	{
		// Returns a fresh copy on each call, so changes made to the result do not reach this
		// descriptor.
		return grid.copy();
	}

	@Override
	public List getDatasets()
	{
		return viewDescriptions;
	}

	@Override
	public boolean isEnabled()
	{
		return WindowLevelHelper.allValid(viewDescriptions);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " " + getGrid() + " " + getDatasets(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-based combination over the same two fields that equals compares,
		// keeping the two methods consistent.
		result = prime * result + (grid == null ? 0 : grid.hashCode());
		result = prime * result + (viewDescriptions == null ? 0 : viewDescriptions.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final GridLayoutDescriptor other = (GridLayoutDescriptor) obj;
		if (grid == null)
		{
			if (other.grid != null)
			{
				return false;
			}
		}
		else if (!grid.equals(other.grid))
		{
			return false;
		}
		if (viewDescriptions == null)
		{
			if (other.viewDescriptions != null)
			{
				return false;
			}
		}
		else if (!viewDescriptions.equals(other.viewDescriptions))
		{
			return false;
		}
		return true;
	}

	/**
	 * True for an empty list. Every element must be a MonitorLayout, or the cast throws.
	 */
	public static boolean allReady(final List list)
	{
		// Stops at the first layout that is not enabled, so later elements are never checked.
		for (final Iterator i = list.iterator(); i.hasNext();)
		{
			final MonitorLayout source = (MonitorLayout) i.next();
			if (!source.isEnabled())
			{
				return false;
			}
		}
		return true;
	}
}
