/*
 * Renders a Modality cell as text by handing a string to one shared DefaultTableCellRenderer.
 * ALL_MODALITY is shown as "<Any>", and every other modality is shown as its code.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ModalityRenderer implements TableCellRenderer {

    private final TableCellRenderer mDefault = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
            final int row, final int column) {
        // The value must be a non-null Modality: a null is not ALL_MODALITY, so toString would
        // call getCode on it.
        return this.mDefault.getTableCellRendererComponent(table, toString((Modality) value), isSelected, hasFocus, row, column);
    }

    public static String toString(final Modality modality) {
        if (modality == Modality.ALL_MODALITY) {
            return "<Any>";
        } else {
            return modality.getCode();
        }
    }

}
