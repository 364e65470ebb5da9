package com.syrobex.lib.guiutilities.table.filterheader;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;

/**
 * Used in place of a real FilterEditor when a column is not filterable.
 */
public class NoFilterHeaderEditor extends AbstractCellEditor implements FilterHeaderEditor {
    /**
     * Placeholder editor for a column that can never be filtered. If it is registered,
     * FilterHeader still counts the column as filterable, but editHeaderAt stops at
     * isCellEditable.
     */
    private final GenericTableColumn mColumn;

    public NoFilterHeaderEditor(GenericTableColumn column) {
        mColumn = column;
    }

    @Override
    public Object getCellEditorValue() {
        // Never editing, so there is no value
        return null;
    }

    @Override
    public GenericTableColumn getColumnId() {
        return mColumn;
    }

    @Override
    public boolean isCellEditable(EventObject eventObject) {
        // Editing is never allowed
        return false;
    }

    @Override
    public List getFilterValues() {
        // Always empty, so this column never shows up in FilterHeader.getFilterValues.
        return Collections.emptyList();
    }

    @Override
    public void prepareHeaderEditor(MouseEvent event) {
        // No editor to prepare

    }

    @Override
    public void setFilterValues(List filterValues) {
        // No filters, no setting

    }

    /**
     * Never reached through editHeaderAt, because isCellEditable always returns false first.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        // Not a real filter editor, no component
        return null;
    }

    @Override
    public void resetFilterValues() {
        // No editor to reset
    }

    @Override
    public void setFilterListener(FilterHeaderListener filterListener) {
        // No listeners to add

    }
}
