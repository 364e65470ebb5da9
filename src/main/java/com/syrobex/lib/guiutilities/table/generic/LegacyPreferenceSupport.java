package com.syrobex.lib.guiutilities.table.generic;

import com.syrobex.lib.guiutilities.table.AbstractEnhancedJXTablePreferencesSupport;
import com.syrobex.lib.guiutilities.table.EnhancedJXTable;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.decorator.SortKey;
import org.jdesktop.swingx.decorator.SortOrder;

/**
 * Legacy implementation of table preferences management, storing each setting under a key derived
 * from a table-specific base key. Other implementations can provide their own subclass of
 * {@link com.syrobex.lib.guiutilities.table.AbstractEnhancedJXTablePreferencesSupport}.
 */
public class LegacyPreferenceSupport extends AbstractEnhancedJXTablePreferencesSupport {

    /* Keys for table column preference nodes. */
    private static final String TABLE_COLUMN_IDENTIFIER_SUFFIX = " Visible " + "Columns";
    /**
     * The stored key is the base key plus this suffix; changing the text orphans preferences
     * already saved under the old key.
     */
    private static final String TABLE_COLUMN_WIDTH_SUFFIX = " Visible" + " Column " + "Widths";

    private static final String TABLE_COLUMN_SORT_IDENTIFIER_SUFFIX = " Sort Column";
    private static final String TABLE_COLUMN_SORT_ORDER_SUFFIX = " Sort Column Order";

    private static final String TABLE_HORIZONTAL_SCROLLBAR_ENABLED_SUFFIX =
        " Horizontal ScrollBar Enabled";

    private final String mPreferencesBaseKeyName;
    private final PreferenceNodeInterface mPreferencesRoot;

    /**
     * Return the full preference key to use for storing visible columns.
     *
     * @param baseKeyName the base preference key which uniquely identifies this table
     *
     * @return the full preference key to use
     */

    public static String getVisibleColumnsPreferenceKey(final String baseKeyName) {
        return baseKeyName + TABLE_COLUMN_IDENTIFIER_SUFFIX;
    }

    /**
     * Return the full preference key to use for storing visible column widths.
     *
     * @param baseKeyName the base preference key which uniquely identifies this table
     *
     * @return the full preference key to use
     */
    public static String getVisibleColumnWidthsPreferenceKey(final String baseKeyName) {
        return baseKeyName + TABLE_COLUMN_WIDTH_SUFFIX;
    }

    /**
     * Return the full preference key to use for storing sort column identifiers.
     *
     * @param baseKeyName the base preference key which uniquely identifies this table
     *
     * @return the full preference key to use
     */
    public static String getSortColumnsPreferenceKey(final String baseKeyName) {
        return baseKeyName + TABLE_COLUMN_SORT_IDENTIFIER_SUFFIX;
    }

    /**
     * Return the full preference key to use for storing sort order.
     *
     * @param baseKeyName the base preference key which uniquely identifies this table
     *
     * @return the full preference key to use
     */
    public static String getSortOrderPreferenceKey(final String baseKeyName) {
        return baseKeyName + TABLE_COLUMN_SORT_ORDER_SUFFIX;
    }

    /**
     * Return the full preference key to use for storing whether the horizontal scrollbar is
     * enabled.
     *
     * @param baseKeyName the base preference key which uniquely identifies this table
     *
     * @return the full preference key for use
     */
    public static String getHorizontalScrollbarEnabledKey(final String baseKeyName) {
        return baseKeyName + TABLE_HORIZONTAL_SCROLLBAR_ENABLED_SUFFIX;
    }

    /**
     * Create an instance of the preferences support class which saves/loads data relative to the
     * given base key.
     *
     * @param table the table to support loading/saving preferences for
     * @param preferencesRoot the preferences node at which to store this table's information
     * @param preferencesBaseKeyName table-specific base key, which uniquely identifies this table
     */
    public LegacyPreferenceSupport(final EnhancedJXTable table,
        final PreferenceNodeInterface preferencesRoot, final String preferencesBaseKeyName) {
        super(table);
        mPreferencesRoot = preferencesRoot;
        mPreferencesBaseKeyName = preferencesBaseKeyName;
    }

    @Override
    public LinkedHashMap loadVisibleColumns() {
        List columnsIdentifierStrings = PreferenceNodeUtilities.getStringList(mPreferencesRoot,
            getVisibleColumnsPreferenceKey(mPreferencesBaseKeyName));
        List columnsWidthStrings = PreferenceNodeUtilities.getStringList(mPreferencesRoot,
            getVisibleColumnWidthsPreferenceKey(mPreferencesBaseKeyName));
        // An empty map means no usable saved layout; identifiers and widths are paired by
        // position, so both lists must keep the same order.
        LinkedHashMap columnMap = new LinkedHashMap(columnsIdentifierStrings.size());

        // Do this before loading the preferences to make sure we don't mismatch columns and widths.
        if (columnsIdentifierStrings.size() != columnsWidthStrings.size()) {
            DebugManager.getDefault().printError(
                "Visible column identifier and width list sizes do not match: "
                    + columnsIdentifierStrings.size() + " versus " + columnsWidthStrings.size());
            return columnMap;
        }

        Iterator identifierStringsIt = columnsIdentifierStrings.iterator();
        Iterator widthStringsIt = columnsWidthStrings.iterator();
        while (identifierStringsIt.hasNext()) {
            String columnIdentifierString = (String)identifierStringsIt.next();
            String columnWidthString = (String)widthStringsIt.next();
            // Unknown identifiers are skipped, but the width iterator has already advanced, which
            // keeps the remaining pairs aligned.
            Object columnIdentifier = lookupColumnId(columnIdentifierString);
            if (columnIdentifier == null) {
                continue;
            }

            Integer width = null;
            try {
                // Integer.decode also accepts hex ("0x64" gives 100) and octal ("010" gives 8)
                // forms. An unparsable width leaves null in the map, so the column is still shown
                // and only its width is unknown.
                width = Integer.decode(columnWidthString);
            } catch (NumberFormatException nfe) {
                DebugManager.getDefault().printDebug(
                    "Invalid width in preferences for column " + columnIdentifierString + ": "
                        + columnWidthString);
            }

            // A column that cannot be resolved is dropped; the map's insertion order is the saved
            // display order.
            TableColumn column = getColumnByIdentifier(columnIdentifier);
            if (column != null) {
                columnMap.put(column, width);
            }
        }

        return columnMap;
    }

    @Override
    public List loadColumnSortOrder() {
        List columnsIdentifierStrings = PreferenceNodeUtilities.getStringList(mPreferencesRoot,
            getSortColumnsPreferenceKey(mPreferencesBaseKeyName));
        List columnsSortOrderStrings = PreferenceNodeUtilities.getStringList(mPreferencesRoot,
            getSortOrderPreferenceKey(mPreferencesBaseKeyName));
        List sortKeys = new ArrayList(columnsIdentifierStrings.size());

        // Do this before loading the preferences to make sure we don't mismatch columns and
        // orderings.
        if (columnsIdentifierStrings.size() != columnsSortOrderStrings.size()) {
            DebugManager.getDefault().printError(
                "Visible sort column identifier and sort order list sizes do not match: "
                    + columnsIdentifierStrings.size() + " versus "
                    + columnsSortOrderStrings.size());
            return sortKeys;
        }

        Iterator identifierStringsIt = columnsIdentifierStrings.iterator();
        Iterator orderStringsIt = columnsSortOrderStrings.iterator();
        while (identifierStringsIt.hasNext()) {
            String columnIdentifierString = (String)identifierStringsIt.next();
            String columnOrderString = (String)orderStringsIt.next();

            Object columnIdentifier = lookupColumnId(columnIdentifierString);
            if (columnIdentifier == null) {
                continue;
            }

            SortOrder order = preferenceValueToSortOrder(columnOrderString);
            TableColumn column = getColumnByIdentifier(columnIdentifier);
            if (column == null) {
                continue;
            }

            // The sort key holds the model index, not the view position, so it stays valid after
            // columns are reordered or hidden.
            sortKeys.add(new SortKey(order, column.getModelIndex()));
        }

        return sortKeys;
    }

    @Override
    public boolean loadHorizontalScrollbarEnabled() {
        // With no stored value, the horizontal scrollbar defaults to disabled.
        return mPreferencesRoot.getBoolean(
            getHorizontalScrollbarEnabledKey(mPreferencesBaseKeyName), false);
    }

    @Override
    public void saveVisibleColumns(List visibleColumns, List columnWidths) {
        PreferenceNodeUtilities.setStringList(mPreferencesRoot,
            getVisibleColumnsPreferenceKey(mPreferencesBaseKeyName), visibleColumns);
        PreferenceNodeUtilities.setStringList(mPreferencesRoot,
            getVisibleColumnWidthsPreferenceKey(mPreferencesBaseKeyName), columnWidths);
    }

    @Override
    public void saveSortOrder(List columnsSorted, List columnsSortOrders) {
        PreferenceNodeUtilities.setStringList(mPreferencesRoot,
            getSortColumnsPreferenceKey(mPreferencesBaseKeyName), columnsSorted);
        PreferenceNodeUtilities.setStringList(mPreferencesRoot,
            getSortOrderPreferenceKey(mPreferencesBaseKeyName), columnsSortOrders);
    }

    @Override
    public void saveHorizontalScrollbarEnabled(boolean enabled) {
        mPreferencesRoot.putBoolean(getHorizontalScrollbarEnabledKey(mPreferencesBaseKeyName),
            enabled, loadHorizontalScrollbarEnabled());
    }

    /**
     * Look up the column identifier object for a given column identifier string. Prints a warning
     * message if the identifier is invalid.
     *
     * @param identifier the column identifier string
     * @return the column identifier object or {@code null} if lookup is unsuccessful.
     */
    private Object lookupColumnId(final String identifier) {
        Object columnIdentifier = getTable().lookupColumnIdentifier(identifier);
        if (columnIdentifier == null) {
            DebugManager.getDefault().printWarning(
                "Invalid column identifier string: " + identifier);
        }
        return columnIdentifier;
    }

    /**
     * Internal function to return a {@link TableColumn} from a column identifier object.
     *
     * @param identifier the column identifier to find the column for
     * @return the matching {@link TableColumn} or {@code null} if no column matched the identifier
     */
    private TableColumn getColumnByIdentifier(final Object identifier) {
        try {
            // An identifier that matches no column may raise IllegalArgumentException; it is
            // turned into null so callers can skip that entry.
            return getTable().getColumnByIdentifier(identifier);
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }
}
