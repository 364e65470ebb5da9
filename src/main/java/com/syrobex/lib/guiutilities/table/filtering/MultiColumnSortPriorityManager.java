package com.syrobex.lib.guiutilities.table.filtering;

import DataStructures.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.decorator.SortKey;
import org.jdesktop.swingx.decorator.SortOrder;

/**
 * A helper class to manage and organize multiple levels of sorting for multiple columns. This is
 * the model for determining what comprises a primary, secondary and tertiary sort and their
 * associated SortOrder - not the actual sorting. Note that it will never keep more than the given
 * maximum number of columns.
 */

public class MultiColumnSortPriorityManager {

    private final List mColumnsBySortPriority = new ArrayList();

    private final Map mColumnSortOrder = new HashMap();

    private final int mMaxNumberOfColumns;

    //column which should be permanently sorted in a particular direction
    private final Map mPermanentlySortedColumns = new HashMap();

    public MultiColumnSortPriorityManager(final int aMaxNumberOfColumns) {
        mMaxNumberOfColumns = aMaxNumberOfColumns;
        // Starts with column 0 ascending as the only sort key.
        addSortKeys(Collections.singletonList(new SortKey(SortOrder.ASCENDING, 0)));
    }

    public List getSortKeys() {
        final List list = new ArrayList();
        for (final Iterator it = mColumnsBySortPriority.iterator(); it.hasNext();) {
            final int column = ((Integer)it.next()).intValue();
            final SortOrder order = (SortOrder) mColumnSortOrder.get(column);
            // Priority columns come first, highest priority first; permanently sorted columns
            // follow in map order.
            list.add(new SortKey(order != null ? order : SortOrder.UNSORTED, column));
        }

        for (final Iterator it = mPermanentlySortedColumns.keySet().iterator(); it.hasNext();) {

            final Integer column = (Integer) it.next();

            list.add(new SortKey((SortOrder) mPermanentlySortedColumns.get(column), column.intValue()));
        }
        return list;

    }

    public SortOrder getSortOrder(final int aColumn) {
        if (!mColumnSortOrder.containsKey(aColumn)) {
            return SortOrder.UNSORTED;
        }
        return (SortOrder) mColumnSortOrder.get(aColumn);
    }

    public void addSortKeys(final List aKeys) {
        // Keys are applied in reverse because each one moves to the front, so the first key in the
        // list ends as primary.
        for (final Iterator it = CollectionUtilities.reverse(aKeys).iterator(); it.hasNext();) {
            final SortKey key = (SortKey)it.next();
            setColumnSortOrder(key.getColumn(), key.getSortOrder());
        }
    }

    private void setColumnSortOrder(final int aColumn, final SortOrder aOrder) {
        mColumnSortOrder.put(aColumn, aOrder);

        final Integer columnObj = aColumn;
        // Removing by Integer object, not by int index, drops the column's old place before it is
        // put first.
        mColumnsBySortPriority.remove(columnObj);
        mColumnsBySortPriority.add(0, columnObj);
        trimColumns();
    }

    /**
     * This method is only for initialization of permanently sorted columns.
     */
    public void fillPermanentlySortedColumns(final Map aMap) {
        // Filling with an empty map leaves the map empty, so a later call is still allowed.
        if (!mPermanentlySortedColumns.isEmpty()) {
            throw new IllegalStateException("You may only fill the Map of permanently sorted columns once");
        }
        mPermanentlySortedColumns.putAll(aMap);
    }

    private void trimColumns() {
        if (mColumnsBySortPriority.size() <= mMaxNumberOfColumns) {
            return;
        }

        // Each addition grows the list by at most one, so dropping the lowest-priority entry at
        // index max restores the limit; e.g. max 3 with [4,1,2,0] drops 0.
        final Integer columnToDrop = (Integer) mColumnsBySortPriority.get(mMaxNumberOfColumns);
        mColumnsBySortPriority.remove(columnToDrop);
        mColumnSortOrder.remove(columnToDrop);
        if (mColumnsBySortPriority.size() > mMaxNumberOfColumns) {
            throw new IllegalStateException("Too many sort keys after trimming: " + mColumnsBySortPriority.size()
                    + " > " + mMaxNumberOfColumns);
        }
    }


}
