/*
 * Cell editor for the relevancy column: a centered JCheckBox that takes the table's selection
 * colors each time editing starts.
 */
package com.syrobex.rwl.todo.previewpanel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

public class RelevantColumnEditor extends DefaultCellEditor implements TableCellEditor {

    public RelevantColumnEditor() {
        super(new JCheckBox());
        ((JCheckBox)editorComponent).setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
            final int row, final int column) {
        // The colors are set before the superclass call, which sets the checkbox state from value.
        // Selection colors are applied whether or not isSelected is true, so the edited cell
        // always looks selected.
        applySelectedColors(editorComponent, table);
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    private void applySelectedColors(final JComponent component, final JTable table) {
        component.setForeground(table.getSelectionForeground());
        component.setBackground(table.getSelectionBackground());
    }
}
