package Viewer.Layout;

import MelvaVo.GridSize;

import java.util.Arrays;
import java.util.Collection;

/**
 * Responsible for defining the layout of an aggregate area.  The class holds weighted sizes and positions of nested grids.
 * Since it uses a matrix to represent the location of each of the nested grids, it is possible to use the Grid class
 * to represent one level grids or nested grids.
 */
public class Grid
{
    private final Grid[][] cells;
    private final double[] rowFractions;
    private final double[] columnFractions;

    /**
     * Initialize a grid with rows and columns of equal sizes.
     * @param columns amount of columns
     * @param rows amount of rows
     */
    public Grid(int columns, int rows)
    {
	this(createUnitWeights(columns), createUnitWeights(rows));
    }

    /**
     * Initialize a grid with rows and columns of equal sizes.
     * @param gridSize initial size of the grid
     */
    public Grid(GridSize gridSize)
    {
	this(gridSize.getColumnCount(), gridSize.getRowCount());
    }

    /**
     * Initialize grid from a simple collection of grids.    Each item in the collection will occupy a row.  All rows will have
     * equal size.
     * @param collection collection of nested grids
     */
    public Grid(Collection collection)
    {
	this(1, collection.size());
	int index = 0;
	for (Grid grid : (Collection<Grid>) collection)
	{
	    setCell(0, index, grid);
	    ++index;
	}
    }

    /**
     * Initialize a copy of the passed in grid.  All of the nested grids in the passed in grid will also be copied.
     * @param other grid to copy
     */
    private Grid(Grid other)
    {
	rowFractions = other.getRowFractions();
	columnFractions = other.getColumnFractions();
	int columnCount = getColumnCount();
	int rowCount = getRowCount();
	cells = new Grid[rowCount][columnCount];
	for (int column = 0; column < columnCount; ++column)
	{
	    for (int row = 0; row < rowCount; ++row)
	    {
		cells[row][column] = other.getCell(column, row);
	    }
	}
    }

    /**
     * Initialize a grid with a weight array for columns and rows.
     * @param columnWeights weight of each column
     * @param rowWeights weight of each row 
     */
    public Grid(int[] columnWeights, int[] rowWeights)
    {
	if (columnWeights == null || rowWeights == null)
	{
	    throw new IllegalArgumentException("Weight parameter can not be null.");
	}
	rowFractions = weightsToFractions(rowWeights);
	columnFractions = weightsToFractions(columnWeights);
	cells = new Grid[getRowCount()][getColumnCount()];
    }

    /**
     * Initialize a grid with a grid matrix and size fraction arrays.  The matrix and fraction array parameters will be copied.
     * @param cellMatrix matrix specifying each cell
     * @param rowFractions array specifying size of each row
     * @param columnFractions array specifying size of each column
     */
    public Grid(Grid[][] cellMatrix, double[] rowFractions, double[] columnFractions)
    {
	// Only the first row's length is checked against the column count, and an empty matrix fails
	// on cellMatrix[0].
	if (cellMatrix.length != rowFractions.length
		|| cellMatrix[0].length != columnFractions.length)
	{
	    throw new IllegalArgumentException(
		    "Inconsistent arguments: grid cell matrix is" + cellMatrix.length + "x" + cellMatrix[0].length +
			    " but fractions are " + rowFractions.length + "x" + columnFractions.length);
	}
	// Only the outer and row arrays are copied; the nested grids in the matrix are kept as given.
	this.cells = copyCells(cellMatrix);
	this.rowFractions = copyDoubles(rowFractions);
	this.columnFractions = copyDoubles(columnFractions);
    }

    /**
     * Gets a copy of the grid
     * @return copy
     */
    public Grid copy()
    {
	return new Grid(this);
    }

    /**
     * Gets the size of the grid
     * @return size of the grid
     */
    public GridSize getSize()
    {
	return new GridSize(getColumnCount(), getRowCount());
    }

    /**
     * Gets the amount of top level columns in this grid
     * @return amount of top level columns
     */
    public int getColumnCount()
    {
	return columnFractions.length;
    }

    /**
     * Gets the amount of top level rows in this grid
     * @return amount of top level rows
     */
    public int getRowCount()
    {
	return rowFractions.length;
    }

    /**
     * Gets the size fraction of a single column
     * @param column index of the column
     * @return size fraction of the column
     */
    public double getColumnFraction(int column)
    {
	return columnFractions[column];
    }

    /**
     * Gets an array of all the column fractions for this grid
     * @return fractions array
     */
    public double[] getColumnFractions()
    {
	return copyDoubles(columnFractions);
    }

    /**
     * Gets the size of a single row
     * @param row index of the row to retrieve the fraction of
     * @return size fraction of the row
     */
    public double getRowFraction(int row)
    {
	return rowFractions[row];
    }

    /**
     * Gets an array of all the row fractions for this grid
     * @return fractions array
     */
    public double[] getRowFractions()
    {
	return copyDoubles(rowFractions);
    }

    private static double[] copyDoubles(double[] fractions)
    {
	double[] result = new double[fractions.length];
	System.arraycopy(fractions, 0, result, 0, fractions.length);
	return result;
    }

    /**
     * Gets a copy of the matrix of cells.  The size of the matrix will match the column and row counts respectively.
     * @return matrix of grid cells
     */
    public Grid[][] getCells()
    {
	return copyCells(cells);
    }

    private static Grid[][] copyCells(Grid[][] matrix)
    {
	// Every row of the copy takes the first row's length, so rows are assumed to be equally long.
	Grid[][] copy = new Grid[matrix.length][matrix[0].length];
	for (int i = 0; i < matrix.length; ++i)
	{
	    System.arraycopy(matrix[i], 0, copy[i], 0, matrix[i].length);
	}
	return copy;
    }

    /**
     * Sets the grid within the given cell to the passed in value.
     * @param column column index
     * @param row row index
     * @param value nested grid to set.  A copy will be used.
     */
    public void setCell(int column, int row, Grid value)
    {
	// Stores a copy, so later edits to value do not reach this grid; null marks a single leaf
	// cell.
	cells[row][column] = (value != null ? value.copy() : null);
    }

    /**
     * Gets the nested grid at the given location
     * @param column column index
     * @param row row index
     * @return nested grid.    A copy will be returned.
     */
    public Grid getCell(int column, int row)
    {
	// Returns a copy, so changing the result never alters this grid.
	Grid value = cells[row][column];
	return value != null ? value.copy() : null;
    }

    /**
     * Counts the number of cells in the wrapped tree of grids.  This is the sum total of the tree leaf cells.
     * @return number of cells
     */
    public int countLeafCells()
    {
	int columns = getColumnCount();
	int rows = getRowCount();
	int result = 0;
	for (int column = 0; column < columns; ++column)
	{
	    for (int row = 0; row < rows; ++row)
	    {
		Grid cell = getCell(column, row);
		if (cell != null)
		{
		    result += cell.countLeafCells();
		}
		else
		{
		    ++result;
		}
	    }
	}
	return result;
    }

    @Override
    public String toString()
    {
	return columnFractions.length + "x" + rowFractions.length;
    }

    @Override
    public int hashCode()
    {
	final int prime = 31;
	int result = 1;
	result = prime * result + Arrays.hashCode(rowFractions);
	result = prime * result + Arrays.deepHashCode(cells);
	result = prime * result + Arrays.hashCode(columnFractions);
	return result;
    }

    @Override
    public boolean equals(Object obj)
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
	Grid other = (Grid) obj;
	if (!Arrays.equals(rowFractions, other.rowFractions))
	{
	    return false;
	}
	if (!Arrays.equals(columnFractions, other.columnFractions))
	{
	    return false;
	}
	if (!Arrays.deepEquals(cells, other.cells))
	{
	    return false;
	}
	return true;
    }

    /**
     * Tests structural equality ignoring the size of any nested grids.  This method will compare the cell matrixes
     * and the size of each grid.  A nested grid in the grid matrix will always match a single grid ignoring size.
     * @param other the other grid to compare structure to.
     * @return true if the structure of the two grids match, otherwise false.
     */
    public boolean matches(Grid other)
    {
	if (other == null)
	{
	    return false;
	}
	if (this == other)
	{
	    return true;
	}
	return gridsMatch(this, other);
    }

    /**
     * A null cell matches only a grid with exactly one leaf; otherwise the sizes must be equal and
     * every cell must match in turn. Fractions are ignored.
     */
    private static boolean gridsMatch(Grid first, Grid second)
    {
	if (first == null)
	{
	    return second == null || second.countLeafCells() == 1;
	}
	if (second == null)
	{
	    return first.countLeafCells() == 1;
	}
	if (!first.getSize().equals(second.getSize()))
	{
	    return false;
	}
	GridSize size = first.getSize();
	for (int column = 0; column < size.getColumnCount(); ++column)
	{
	    for (int row = 0; row < size.getRowCount(); ++row)
	    {
		if (!gridsMatch(first.getCell(column, row), second.getCell(column, row)))
		{
		    return false;
		}
	    }
	}
	return true;
    }

    /**
     * Each weight must be positive, and an empty array yields an empty fraction array. The total
     * is an int sum, so very large weights can overflow.
     */
    private static double[] weightsToFractions(int[] weights)
    {
	double[] fractions = new double[weights.length];
	int totalWeight = 0;
	for (int i = 0; i < weights.length; ++i)
	{
	    if (weights[i] <= 0)
	    {
		throw new IllegalArgumentException("A weight value should be greater than 0, got[" + weights[i] + "]");
	    }
	    totalWeight += weights[i];
	}
	for (int i = 0; i < weights.length; ++i)
	{
	    fractions[i] = (double) weights[i] / totalWeight;
	}
	return fractions;
    }

    private static int[] createUnitWeights(int length)
    {
	int[] weights = new int[length];
	for (int i = 0; i < length; ++i)
	{
	    weights[i] = 1;
	}
	return weights;
    }
}
