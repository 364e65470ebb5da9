/*
 * Presents another table model's rows in sorted order without moving them in that model. A cached
 * view-to-model index array, rebuilt lazily after any change, maps each view row to a model row,
 * and every cell read, write or editability query goes through it. Sorting is by at most one
 * column at a time, with its direction held as a sign. The model's own change events clear the
 * cache and are passed on, so the view never reads a stale order.
 */
package GuiUtilities.Table;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by one column, without changing the model. The sorting
 * status of a column is ASCENDING, DESCENDING or NOT_SORTED.
 */
public class TableSorter extends AbstractTableModel
{
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private final TableModel mTableModel;
    private int mSortColumn = -1;
    /**
     * The sign of mStatus is multiplied into each comparison, so DESCENDING reverses the ascending
     * order; mSortColumn is -1 whenever nothing is sorted.
     */
    private int mStatus = NOT_SORTED;
    /**
     * Null until first needed and after every change; entry i holds the model row shown at view
     * row i.
     */
    private Integer[] mViewToModel;

    public TableSorter(TableModel tableModel)
    {
        mTableModel = tableModel;
        mTableModel.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                // Any model change can reorder, add or drop rows, so the cached order is discarded
                // and rebuilt on the next read.
                mViewToModel = null;
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
                {
                    fireTableStructureChanged();
                }
                else
                {
                    fireTableDataChanged();
                }
            }
        });
    }

    public TableModel getTableModel()
    {
        return mTableModel;
    }

    public int getSortingStatus(int column)
    {
        return column == mSortColumn ? mStatus : NOT_SORTED;
    }

    /** Sorts by the column; any other column's sorting is dropped. */
    public void setSortingStatus(int column, int status)
    {
        // Setting NOT_SORTED forgets the column, so getSortingStatus then reports NOT_SORTED for
        // every column.
        mSortColumn = status == NOT_SORTED ? -1 : column;
        mStatus = status;
        mViewToModel = null;
        fireTableDataChanged();
    }

    private Integer[] viewToModel()
    {
        if (mViewToModel == null)
        {
            Integer[] rows = new Integer[mTableModel.getRowCount()];
            for (int i = 0; i < rows.length; i++)
            {
                rows[i] = Integer.valueOf(i);
            }
            // A sort column outside the model's columns leaves the identity order.
            if (mSortColumn >= 0 && mSortColumn < mTableModel.getColumnCount())
            {
                // Arrays.sort on objects is stable, so rows with equal values keep model order.
                // Example: column values 3, 1, 2 sorted ASCENDING give [1, 2, 0], so modelIndex(0)
                // is 1; DESCENDING gives [0, 2, 1].
                Arrays.sort(rows, new Comparator<Integer>()
                {
                    public int compare(Integer row1, Integer row2)
                    {
                        return mStatus * compareValues(mTableModel.getValueAt(row1.intValue(), mSortColumn),
                            mTableModel.getValueAt(row2.intValue(), mSortColumn));
                    }
                });
            }
            mViewToModel = rows;
        }
        return mViewToModel;
    }

    /** Nulls first; comparable values by their order; others by their text. */
    private static int compareValues(Object o1, Object o2)
    {
        if (o1 == null || o2 == null)
        {
            // Null sorts before any value when ascending; multiplied by DESCENDING it lands last.
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        // compareTo is used only when o2 is of o1's class or a subclass; mixed types fall back to
        // case-insensitive text.
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
        {
            return ((Comparable) o1).compareTo(o2);
        }
        return o1.toString().compareToIgnoreCase(o2.toString());
    }

    /** @return The model row shown at the view row. */
    public int modelIndex(int viewIndex)
    {
        return viewToModel()[viewIndex].intValue();
    }

    /**
     * No mapping is needed because sorting only permutes rows.
     */
    public int getRowCount()
    {
        return mTableModel.getRowCount();
    }

    public int getColumnCount()
    {
        return mTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column)
    {
        return mTableModel.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column)
    {
        return mTableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return mTableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column)
    {
        return mTableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        mTableModel.setValueAt(value, modelIndex(row), column);
    }
}
