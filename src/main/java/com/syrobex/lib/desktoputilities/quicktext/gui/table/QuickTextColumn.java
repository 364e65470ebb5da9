/*
 * Defines the three column identifiers of the quick text table, each created through
 * GenericTableColumn.create with this class and a fixed name.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui.table;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

public class QuickTextColumn {
    public static final GenericTableColumn SCOPE = createColumn("SCOPE");
    public static final GenericTableColumn NAME = createColumn("NAME");
    public static final GenericTableColumn SHORTCUT = createColumn("SHORTCUT");

    /**
     * Every column is tied to QuickTextColumn.class, so equal names from another column class give
     * different keys.
     */
    private static GenericTableColumn createColumn(String name) {
        return GenericTableColumn.create(QuickTextColumn.class, name);
    }
}
