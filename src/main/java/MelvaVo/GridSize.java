package MelvaVo;

/**
 * Number of rows and columns of a layout grid. Two sizes are equal when both counts are.
 */
public class GridSize
{
    private final int rows;
    private final int columns;

    public GridSize(int rows, int columns)
    {
        this.rows = rows;
        this.columns = columns;
    }

    public int getRows()
    {
        return rows;
    }

    public int getColumns()
    {
        return columns;
    }

    /**
     * The counts as a Grid keeps them: a Grid takes the rows first, as its columns, and draws
     * them one above the other (Grid(GridSize), Grid.getSize).
     */
    public int getColumnCount()
    {
        return rows;
    }

    public int getRowCount()
    {
        return columns;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof GridSize))
        {
            return false;
        }
        GridSize other = (GridSize) obj;
        return rows == other.rows && columns == other.columns;
    }

    @Override
    public int hashCode()
    {
        // Matches equals. For example, 2 rows and 3 columns hash to 31 * 2 + 3 = 65.
        return 31 * rows + columns;
    }
}
