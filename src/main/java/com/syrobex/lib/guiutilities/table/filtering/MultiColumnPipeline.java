/*
 * A SwingX filter pipeline whose sort controller drives a MultiColumnSorter and adjusts sort
 * requests using two maps keyed by column index. Columns in the fixed sort order map keep their
 * given SortOrder: setSortKeys replaces the requested direction with it, and toggleSortOrder does
 * not flip it. The map of permanently sorted columns is passed to each sorter the controller
 * creates. The controller creates its sorter lazily, on the first setSortKeys call or the first
 * toggleSortOrder call. Until then it reports no sort keys and UNSORTED for every column.
 */
package com.syrobex.lib.guiutilities.table.filtering;

import DataStructures.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.SortController;
import org.jdesktop.swingx.decorator.SortKey;
import org.jdesktop.swingx.decorator.SortOrder;
import org.jdesktop.swingx.decorator.Sorter;

public class MultiColumnPipeline extends FilterPipeline {

    /**
     * Looked up with autoboxed int column indexes, so the keys must be Integer for a fixed order
     * to be found.
     */
    private final Map mFixedSortOrderColumns;
    private final Map mPermanentlySortedColumns;

    public MultiColumnPipeline(final Filter[] aFilters) {
        this(aFilters, Collections.emptyMap());
    }

    public MultiColumnPipeline(final Filter[] aFilters, final Map aFixedSortOrderColumns) {
        this(aFilters, aFixedSortOrderColumns, Collections.emptyMap());
    }

    /**
     * @param aFixedSortOrderColumns Keys: column index; values: SortOrder
     */
    public MultiColumnPipeline(final Filter[] aFilters,
                               final Map aFixedSortOrderColumns,
                               final Map aPermanentlySortedColumns) {
        super(aFilters);
        mFixedSortOrderColumns = CollectionUtilities.finalMap(aFixedSortOrderColumns);
        mPermanentlySortedColumns = CollectionUtilities.finalMap(aPermanentlySortedColumns);
    }

    @Override
    public SortController createDefaultSortController() {
        return new SorterBasedSortController() {

            @Override
            public void setSortKeys(final List aKeys) {
                // The sorter is created even when the key list is null, so later getSortKeys and
                // getSortOrder calls go to it.
                if (getSorter() == null) {
                    setSorter(createDefaultSorter());
                }
                if (aKeys == null) {
                    return;
                }
                final List fixedKeyList = new ArrayList();
                for (final Iterator it = aKeys.iterator(); it.hasNext();) {
                    final SortKey key = (SortKey)it.next();
                    // Example: with column 2 fixed at DESCENDING, a request for column 2 ASCENDING
                    // is stored as DESCENDING, while other keys pass through unchanged and in
                    // their order.
                    if (mFixedSortOrderColumns.containsKey(key.getColumn())) {
                        fixedKeyList.add(new SortKey((SortOrder)mFixedSortOrderColumns.get(key.getColumn()), key
                                .getColumn()));
                    } else {
                        fixedKeyList.add(key);
                    }
                }

                getSorter().addSortKeys(fixedKeyList);
            }

            /**
             * Makes the given column the primary sort column, using the given comparator when a
             * new sorter is created. The order is not toggled for columns with a fixed sort order.
             */
            public void toggleSortOrder(final int aColumn, final Comparator aComparator) {
                // An existing sorter is moved to the column and flipped unless the column is
                // fixed. Otherwise a new sorter starts ASCENDING on the column with the given
                // comparator, so the comparator is used only in that case.
                if (getSorter() != null) {
                    // the sorter may be null
                    getSorter().setColumnIndex(aColumn);
                    if (!mFixedSortOrderColumns.containsKey(aColumn)) {
                        getSorter().toggle();
                    }
                } else {
                    setSorter(createDefaultSorter(new SortKey(SortOrder.ASCENDING, aColumn, aComparator)));
                    getSorter().setColumnIndex(aColumn);
                }
                fireSortOrderChanged();
            }

            @Override
            public List getSortKeys() {
                return getSorter() == null ? Collections.emptyList() : getSorter().getSortKeys();
            }

            @Override
            public SortOrder getSortOrder(final int column) {
                final MultiColumnSorter sorter = getSorter();
                return sorter == null ? SortOrder.UNSORTED : sorter.getSortOrder(column);
            }

            public Sorter createDefaultSorter() {
                return new MultiColumnSorter(mPermanentlySortedColumns);

            }
        };
    }

    /**
     * Returns the sorter as a MultiColumnSorter. Overridden to return the correct type.
     */
    @Override
    public MultiColumnSorter getSorter() {
        // Throws ClassCastException if the pipeline holds a sorter of another type.
        return (MultiColumnSorter)super.getSorter();
    }

    public Map getPermanentlySortedColumns() {
        return mPermanentlySortedColumns;
    }

}
