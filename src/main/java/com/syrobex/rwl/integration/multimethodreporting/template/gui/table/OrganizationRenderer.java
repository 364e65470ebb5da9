/*
 * Table cell renderer that turns an Organization cell value into text and leaves drawing,
 * selection and focus handling to one DefaultTableCellRenderer.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Shows an Organization by its code, with ALL_ORGANIZATION shown as "<Any>".
 */
public class OrganizationRenderer implements TableCellRenderer {

    /**
     * One delegate serves every cell, so each call configures and returns the same component,
     * which shows the cell rendered last.
     */
    private final TableCellRenderer mDefault = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
            final int row, final int column) {
        final Organization organization = (Organization) value;
        // The sentinel is compared by identity, so only that exact instance shows as <Any>, and
        // any other organization shows its code.
        final String text = organization == Organization.ALL_ORGANIZATION ? "<Any>" : organization.getCode();
        return this.mDefault.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
