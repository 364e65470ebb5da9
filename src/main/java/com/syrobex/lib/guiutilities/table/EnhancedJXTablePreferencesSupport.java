/*
 * Contract for loading a table's column and sort preferences from given defaults, and for saving
 * them.
 */
package com.syrobex.lib.guiutilities.table;

import java.util.LinkedHashMap;

public interface EnhancedJXTablePreferencesSupport {
    
    public abstract void loadPreferences(LinkedHashMap defaultVisibleColumns, LinkedHashMap defaultSortOrder);
    
    /**
     * Saves the preferences of the table.
     */
    public abstract void savePreferences();
    
}
