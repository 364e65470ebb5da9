/*
 * Holds worklist orders as table rows and reports each change through GenericTableModel events.
 * replaceOrders clears the rows and fires a full data change, while addOrders and addOrder append
 * rows and fire an insert covering only the new ones. Rows are read by index through getRow or
 * getWorklistOrder, found by accession number with getRowIndex, or listed through the read-only
 * getRows view; no cell is editable.
 */
package com.syrobex.rwl.todo.table;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TodoTableModel extends GenericTableModel
{
    /**
     * Backing rows in table order. Only this class changes the list, and getRows hands out a
     * read-only view of it.
     */
    private final List<WorklistOrder> mRows = new ArrayList<>();

    public TodoTableModel(GenericTableStructure structure)
    {
        super(null, structure);
    }

    /**
     * Returns null for any index outside the rows, so callers can pass -1 or a stale index without
     * an exception.
     */
    public WorklistOrder getWorklistOrder(int row)
    {
        if (row < 0 || row >= mRows.size()) {
            return null;
        }

        return mRows.get(row);
    }

    @Override
    public WorklistOrder getRow(int row)
    {
        // No bounds check here: an index outside the rows makes List.get throw
        // IndexOutOfBoundsException.
        return mRows.get(row);
    }

    /**
     * Linear scan that matches on accession number only and returns the first matching index. For
     * example, rows A, B, B searched for B give 1; no match gives -1.
     */
    public int getRowIndex(WorklistOrder order)
    {
        int blockFirstSelectedIndex = 0;
        for (WorklistOrder row : mRows) {
            if (row.getAccessionNumber().equals(order.getAccessionNumber())) {
                return blockFirstSelectedIndex;
            }
            blockFirstSelectedIndex++;
        }

        return -1;
    }

    public void replaceOrders(List<WorklistOrder> orders)
    {
        // Clears before appending, so a null list leaves the table empty. A full data change event
        // is fired in every case.
        mRows.clear();
        addOrdersPrivate(orders);
        fireTableDataChanged();
    }

    public void addOrders(List<WorklistOrder> orders)
    {
        // A null or empty list returns before any event, so listeners never receive an insert range.
        if (orders == null || orders.isEmpty()) {
            return;
        }

        int insertRowStart = addOrdersPrivate(orders);
        // The end is the last appended row, so the range is never empty.
        int insertRowEnd = mRows.size() - 1;

        fireTableRowsInserted(insertRowStart, insertRowEnd);
    }

    private int addOrdersPrivate(List<WorklistOrder> orders)
    {
        // A null list means there is nothing to add, so 0 is returned without touching the rows.
        if (orders == null) {
            return 0;
        }

        // The size before the append is the index of the first new row. For example, 3 rows plus 2
        // orders give a start of 3, and the caller's end is 4.
        int insertRowStart = mRows.size();
        mRows.addAll(orders);

        return insertRowStart;
    }

    public void addOrder(WorklistOrder order)
    {
        mRows.add(order);
        // Fires an insert for just the one new row, which sits at size minus one after the add.
        fireTableRowsInserted(mRows.size() - 1, mRows.size() - 1);
    }

    @Override
    public int getRowCount()
    {
        return mRows.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    @Override
    public List<WorklistOrder> getRows()
    {
        // The view reflects later changes to mRows but rejects writes made through it.
        return Collections.unmodifiableList(mRows);
    }
}
