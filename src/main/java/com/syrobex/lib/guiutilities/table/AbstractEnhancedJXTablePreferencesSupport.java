package com.syrobex.lib.guiutilities.table;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.decorator.SortKey;
import org.jdesktop.swingx.decorator.SortOrder;

/**
 * Handles deferral, conversion and defaulting of table preferences; subclasses supply only the raw
 * load and save of ids, widths, sort orders and the scroll flag.
 */
public abstract class AbstractEnhancedJXTablePreferencesSupport implements EnhancedJXTablePreferencesSupport {
    private final EnhancedJXTable mTable;
    
    private boolean mSaveRequested = false;

    public static final String SORT_ORDER_ASCENDING = "ascending";
    public static final String SORT_ORDER_DESCENDING = "descending";
    public static final String SORT_ORDER_UNSORTED = "unsorted";

    public AbstractEnhancedJXTablePreferencesSupport(EnhancedJXTable table) {
        super();
        mTable = table;
    }

    @Override
    public final void savePreferences() {
        // Coalesces saves: while one is queued, further requests are dropped, so a burst of column
        // events produces one save. Not thread safe; it assumes all calls come from the event
        // thread.
        if (mSaveRequested) {
            return;
        }
        mSaveRequested = true;
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // saving is deferred so that several requests in a row
                // result in a single save.
                try {
                    saveVisibleColumns();
                    saveSortOrder();
                    saveHorizontalScrollbarEnabled(getTable().isHorizontalScrollEnabled());
                } finally {
                    // reset save requested...
                    mSaveRequested = false;
                }
            }
        });
    }
    
    private void saveVisibleColumns() {
        // Only the currently visible columns are saved, in view order; widths are written as
        // strings.
        List columns = getTable().getColumns();
        List columnIds = new ArrayList(columns.size());
        List columnWidths = new ArrayList(columns.size());
        for (Iterator it = columns.iterator(); it.hasNext(); ) {
            TableColumn column = (TableColumn) it.next();
            columnIds.add(column.getIdentifier().toString());
            columnWidths.add("" + column.getWidth());
        }
        saveVisibleColumns(columnIds, columnWidths);
    }

    
    private void saveSortOrder() {
        List sortKeys = getTable().getSortController().getSortKeys();
        List columnIds = new ArrayList(sortKeys.size());
        List sortOrders = new ArrayList(sortKeys.size());
        for (Iterator it = sortKeys.iterator(); it.hasNext();) {
            SortKey sortKey = (SortKey) it.next();
            // Sort keys hold model indices, so the column is found among all columns including
            // hidden ones; an index with no column throws.
            TableColumn column = getColumnByModelIndex(sortKey.getColumn());
            SortOrder sortOrder = sortKey.getSortOrder();
            columnIds.add(column.getIdentifier().toString());
            sortOrders.add(sortOrderToPreferenceValue(sortOrder));
        }
        saveSortOrder(columnIds, sortOrders);
    }

    @Override
    public final void loadPreferences(LinkedHashMap defaultColumns, LinkedHashMap defaultSortOrders) {
        // An empty loaded result means nothing was stored, and the caller's defaults are used
        // instead; the same holds separately for sort keys.
        LinkedHashMap columns = loadVisibleColumns();
        if (columns.isEmpty()) {
            columns = lookupDefaultColumns(defaultColumns);
        }
        
        List sortKeys = loadColumnSortOrder();
        if (sortKeys.isEmpty()) {
            sortKeys = lookupDefaultSortKeys(defaultSortOrders);
        }
        
        // Visibility is applied before ordering because setColumnOrder looks columns up in the
        // column model, which holds only visible columns.
        mTable.setVisibleColumns(columns);
        mTable.setColumnOrder(columns);
        mTable.getSortController().setSortKeys(sortKeys);
        mTable.setHorizontalScrollEnabled(loadHorizontalScrollbarEnabled());
    }

    /**
     * Converts a map whose keys are column identifiers to a map whose keys are
     * actual TableColumns, taken from the table that this support manages.
     * @param defaultColumns a map whose keys are column identifiers
     * @return a map whose keys are actual TableColumns
     */
    private LinkedHashMap lookupDefaultColumns(LinkedHashMap defaultColumns) {
        LinkedHashMap ret = new LinkedHashMap(defaultColumns.size());
        for (Object identifier : defaultColumns.keySet()) {
            // An unknown identifier in the defaults throws from getColumnByIdentifier instead of
            // being skipped.
            ret.put(
                    getTable().getColumnByIdentifier(identifier),
                    defaultColumns.get(identifier));
        }
        return ret;
    }

    private TableColumn getColumnByModelIndex(int modelIndex) {
        for (TableColumn column : (List<TableColumn>) (List) getTable().getColumns(true)) {
            if (column.getModelIndex() == modelIndex) {
                return column;
            }
        }
        throw new IllegalArgumentException("No column with model index: " + modelIndex);
    }

    
    /**
     * Converts a map whose keys are column identifiers and whose values are
     * sort orders to a list of sort keys for the table that this support manages.
     * @param defaultSortOrders a map whose keys are column identifiers
     * @return the corresponding list of sort keys
     */
    private List lookupDefaultSortKeys(LinkedHashMap defaultSortOrders) {
        List/*<SortKey>*/ ret = new ArrayList();
        for (Object identifier : defaultSortOrders.keySet()) {
            int index = getTable().getColumnByIdentifier(identifier).getModelIndex();
            SortOrder sortOrder = (SortOrder) defaultSortOrders.get(identifier);
            ret.add(new SortKey(sortOrder, index));
        }
        return ret;
    }

    
    public EnhancedJXTable getTable() {
        return mTable;
    }

    /**
     * Anything other than ascending or descending, including null, maps to unsorted; the reverse
     * mapping likewise treats any unknown string as unsorted.
     */
    public static String sortOrderToPreferenceValue(SortOrder sortOrder) {
        if (sortOrder == SortOrder.ASCENDING) {
            return SORT_ORDER_ASCENDING;
        }

        if (sortOrder == SortOrder.DESCENDING) {
            return SORT_ORDER_DESCENDING;
        }

        return SORT_ORDER_UNSORTED;
    }

    public static SortOrder preferenceValueToSortOrder(String preference) {
        if (SORT_ORDER_ASCENDING.equals(preference)) {
            return SortOrder.ASCENDING;
        }
        if (SORT_ORDER_DESCENDING.equals(preference)) {
            return SortOrder.DESCENDING;
        }
        return SortOrder.UNSORTED;
    }

    public abstract LinkedHashMap loadVisibleColumns();

    public abstract List loadColumnSortOrder();

    public abstract boolean loadHorizontalScrollbarEnabled();

    /**
     * Saves the columns in the table using the column identifiers and
     * column widths.
     * @param columnIds
     * @param columnWidths
     */
    public abstract void saveVisibleColumns(List/*<String>*/ columnIds, List/*<String>*/ columnWidths);

    /**
     * Saves the sort order of the columns of the table
     * @param columnIds
     * @param sortOrders
     */
    public abstract void saveSortOrder(List/*<String>*/ columnIds, List/*<String>*/ sortOrders);

    public abstract void saveHorizontalScrollbarEnabled(boolean horizontalScrollBarEnabled);
}
