/*
 * Pairs a display name with an ItemTableModel for a multi-table. Both are set at construction and
 * returned as given.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.multitable.InnerTableModel;

public class TableModelEntry implements InnerTableModel {

    private final ItemTableModel tableModel;
    private String name;

    public TableModelEntry( String name, ItemTableModel tableModel ) {
        this.tableModel = tableModel;
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public ItemTableModel getTableModel() {
        return this.tableModel;
    }
}
