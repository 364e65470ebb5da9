package MelvaVo;

import Viewer.Layout.Grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * Layout manager which places the components of a container in the cells
 * of a grid.
 */
public class GridElementLayout implements LayoutManager {

	/**
	 * Holds the result of grid.copy() rather than the caller's instance.
	 */
	private final Grid grid;

	public GridElementLayout(GridSize gridSize) {
		this(new Grid(gridSize));
	}

	public GridElementLayout(int nRows, int nCols) {
		this(new Grid(nRows, nCols));
	}

	public GridElementLayout(Grid grid) {
		// Rejects a null grid here; the other constructors build a grid first and delegate to this
		// one.
		if (grid == null) {
			throw new IllegalArgumentException("The grid parameter can't be null.");
		}

		this.grid = grid.copy();
	}

	/**
	 * Names are not tracked; placement follows the container's component order alone.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	/**
	 * Determines the minimum size of the <code>parent</code> container
	 * using this grid layout manager.
	 * <p>
	 * The minimum size is always empty.
	 * 
	 * @param parent the container in which to do the layout
	 * @return an empty dimension.
	 */
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// Both the minimum and the preferred size are empty, so the parent's size must come from
		// its own container.
		return new Dimension();
	}

	/**
	 * Determines the preferred size of the <code>parent</code>
	 * container using this grid layout manager.
	 * <p>
	 * The preferred size is always empty.
	 * 
	 * @param parent the container in which to do the layout
	 * @return an empty dimension.
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return new Dimension();
	}

	private static GridCellVisitor createCellPlacer(final Container parent) {
		return new GridCellVisitor() {
			@Override
			public void visit(int row, int col, Rectangle bounds) {
				// The component is chosen by the column index alone and the row is not used. Cells
				// whose column is past the last component stay empty.
				if (col >= parent.getComponentCount()) {
					return;
				}
				Component component = parent.getComponent(col);
				component.setBounds(bounds);
			}
		};
	}

	/**
	 * Causes a layout to be performed. The components are placed in the grid
	 * cells within the insets of the container.
	 * 
	 */
	@Override
	public void layoutContainer(Container parent) {
		// Holds the AWT tree lock so components cannot be added or removed while bounds are set.
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			Dimension size = parent.getBounds().getSize();
			// For example, a 400x300 parent with 10-pixel insets on every side lays out cells in
			// (10, 10, 380, 280).
			int width = size.width - (insets.right + insets.left);
			int height = size.height - (insets.bottom + insets.top);
			Rectangle bounds = new Rectangle(insets.left, insets.top, width, height);

			layoutCells(getGrid(), createCellPlacer(parent), bounds);
		}
	}

	public void layoutCells(Grid grid, GridCellVisitor cellVisitor, Rectangle bounds) {
		GridIconFactory.visitCellsIn(grid, cellVisitor, bounds);
	}

	/**
	 * Gets the internal grid object.
	 * 
	 * @return the grid.
	 */
	public Grid getGrid() {
		// Returns the internal instance. Changing it changes the layout as well as equals and
		// hashCode; use getGridCopy for a detached grid.
		return grid;
	}

	/**
	 * Gets a copy of the internal grid object.
	 * @return a copy of the grid.
	 */
	public Grid getGridCopy() {
		return getGrid().copy();
	}

	/**
	 * Gets number of cells in this layout.
	 * 
	 * @return the number of cells.
	 */
	public int getCellCount() {
		// Only leaf cells count, so a cell split into sub-cells counts as its parts.
		return getGrid().countLeafCells();
	}

	/**
	 * Hash and equality both derive from the grid alone, which keeps them consistent.
	 */
	@Override
	public int hashCode() {
		return getGrid().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GridElementLayout other = (GridElementLayout) obj;
		return (getGrid().equals(other.getGrid()));
	}
}
