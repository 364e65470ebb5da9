/*
 * Adapts a list of row objects to a read-only Swing table whose columns come from a map of column
 * property objects. Each cell is read by casting the row to AbstractSeriesProperties and asking it
 * for the attribute named by that column's key. Column keys, names and widths live in three
 * parallel lists, so index i in each list describes the same column. Sorting reorders the shared
 * rows list in place through a TreeSet built with SortKeyComparator, using the current sort key
 * plus up to two earlier keys as tie-breakers.
 */
package MelvaVo;

import com.syrobex.table.lib.TableColumnProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public abstract class ColumnTableModel extends DefaultTableModel
{
    /**
     * This is the same list object the caller passed in, and clearRows, resort, sortByColumn and
     * setData all change it in place.
     */
    public List rows;
    /**
     * Parallel to columnNames and columnWidths; all three are filled together and must stay the
     * same length.
     */
    private List columnKeys;
    private List columnNames;
    private List columnWidths;

    /**
     * lastSortKey and earlierSortKey hold the two previous primary keys; they shift down only when
     * a different column is chosen.
     */
    public String sortKey;
    public String lastSortKey;
    public String earlierSortKey;

    public boolean sortAscending = false;
    public boolean lastSortAscending = false;
    public boolean earlierSortAscending = false;

    public ColumnTableModel(final List rows, final Map columns)
    {
        // The superclass is sized from the inputs, but the row count is later read from the
        // overridden getRowCount.
        super(rows.size(), columns.size());

        this.rows = rows;

        columnKeys = new ArrayList();
        columnNames = new ArrayList();
        columnWidths = new ArrayList();

        // Column order follows the map's key iteration order; only each properties object's own
        // key is stored, not the map key.
        for (final Iterator iterator = columns.keySet().iterator() ; iterator.hasNext();)
        {
            final TableColumnProperties properties = (TableColumnProperties)columns.get(iterator.next());
            columnKeys.add(properties.getKey());
            columnNames.add(properties.getFieldName());
            columnWidths.add(new Integer(properties.getColumnWidth()));
        }
    }

    public boolean isCellEditable(final int row, final int column)
    {
        return false;
    }

    public Object getValueAt(final int row, final int column)
    {
        final String key = getColumnKey(column);

        // A row that is not an AbstractSeriesProperties fails here with ClassCastException.
        return((AbstractSeriesProperties)rows.get(row)).getAttribute(key);
    }

    public String getColumnName(final int column)
    {
        return(String)(columnNames.get(column));
    }

    public String getColumnKey(final int index)
    {
        return (String)(columnKeys.get(index));
    }

    public int getColumnWidth(final int index)
    {
        return ((Integer)columnWidths.get(index)).intValue();
    }

    public int getRowCount()
    {
        // A null list counts as an empty table.
        if (rows == null)
        {
            return 0;
        }

        return rows.size();
    }

    public void clearRows()
    {
        rows.clear();
    }

    public void resort()
    {
        // After refreshData returns, the sort below still runs, with sortKey still null.
        if (sortKey == null)
        {
            refreshData();
        }

        // A TreeSet keeps only one of any rows that the comparator reports as equal, so rows that
        // tie on all keys collapse into one.
        final Set set
                = new TreeSet(new SortKeyComparator(
                sortKey, sortAscending, lastSortKey, lastSortAscending, earlierSortKey, earlierSortAscending
        ));
        set.addAll(rows);
        // Clearing and refilling the same list, instead of replacing it, keeps the caller's
        // reference in sync with the new order.
        rows.clear();
        rows.addAll(set);
    }

    public void sortByColumn(final int column)
    {
        // The key shift must happen first so the comparator below sees the updated keys and
        // directions.
        updateSortKey(getColumnKey(column));

        final Set s = new TreeSet(
                new SortKeyComparator(
                        sortKey,
                        sortAscending,
                        lastSortKey,
                        lastSortAscending,
                        earlierSortKey,
                        earlierSortAscending
                )
        );

        s.addAll(rows);

        rows.clear();
        rows.addAll(s);
    }

    /**
     * Maps table row indices to row objects in the given order; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public List rowsAt(final int[] indices)
    {
        final List properties = new ArrayList();
        for (int i = 0; i < indices.length; i++)
        {
            properties.add(rows.get(indices[i]));
        }
        return properties;
    }

    public int[] indicesOf(final List properties)
    {
        final int[] rowIndices = new int[properties.size()];
        int row = 0;
        for (final Iterator propertyIterator = properties.iterator(); propertyIterator.hasNext();)
        {
            // indexOf matches by equals, returning the first match, or -1 when the object is
            // absent.
            rowIndices[row++] = rows.indexOf(propertyIterator.next());
        }
        return rowIndices;
    }

    /**
     * Example: choosing columns name, date, size leaves sortKey=size, lastSortKey=date,
     * earlierSortKey=name; each newly chosen key starts ascending, and choosing size again only
     * flips it to descending.
     */
    private void updateSortKey(final String newKey)
    {
        if (sortKey == null)
        {
            sortKey = newKey;
            sortAscending = true;
        }
        else if (newKey.equals(sortKey))
        {
            sortAscending = (!sortAscending);
        }
        else
        {
            earlierSortKey = lastSortKey;
            lastSortKey = sortKey;

            earlierSortAscending = lastSortAscending;
            lastSortAscending = sortAscending;

            sortKey = newKey;
            sortAscending = true;
        }
    }

    public boolean isSortAscending()
    {
        return sortAscending;
    }

    public int getSortColumnIndex()
    {
        // Returns -1 while no sort key is set or when the key is not among the columns.
        return columnKeys.indexOf(sortKey);
    }

    public void refreshColumn(final int columnIndex)
    {
        // Fires one cell event per row rather than a single event for the whole column.
        for (int row = 0; row < getRowCount(); row++)
        {
            fireTableCellUpdated(row, columnIndex);
        }
    }

    public int indexOfColumnKey(final String key)
    {
        return columnKeys.indexOf(key);
    }

    public void setData(final List rows, final Map columns)
    {
        // The new rows are copied into the existing list, so the argument list is not kept.
        this.rows.clear();
        this.rows.addAll(rows);
        columnKeys.clear();
        columnNames.clear();
        columnWidths.clear();
        for (final Iterator iterator = columns.keySet().iterator() ; iterator.hasNext();)
        {
            final TableColumnProperties properties = (TableColumnProperties)columns.get(iterator.next());
            columnKeys.add(properties.getKey());
            columnNames.add(properties.getFieldName());
            columnWidths.add(new Integer(properties.getColumnWidth()));
        }
        // Re-applies the current sort keys to the new rows, or calls refreshData when none is set.
        resort();
    }

    public void selectRows(final ListSelectionModel selectionModel, final List selected)
    {
        selectionModel.clearSelection();
        // Rows not in the model come back as -1 and are skipped; each found row is added as a
        // one-row interval.
        final int[] rowsToSelect = indicesOf(selected);
        for (int index = 0; index < rowsToSelect.length; index++)
        {
            if (rowsToSelect[index] != -1)
            {
                selectionModel.addSelectionInterval(rowsToSelect[index], rowsToSelect[index]);
            }
        }
    }

    /**
     * Called by resort when no sort key has been chosen yet.
     */
    public abstract void refreshData();
}
