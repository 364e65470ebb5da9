/*
 * Shows a Category cell as its label text by passing the label, not the Category object, to one
 * shared DefaultTableCellRenderer, which then draws it with the usual Swing selection and focus
 * styling.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import com.syrobex.rwl.integration.multimethodreporting.addword.Category;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the label of a category
 */
public class CategoryTableCellRenderer implements TableCellRenderer {
    private DefaultTableCellRenderer mRenderer = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(
            JTable a_table,
            Object a_value,
            boolean a_isSelected,
            boolean a_hasFocus,
            int a_row,
            int a_column) {
        // The cast expects every value in this column to be a Category; any other type throws
        // ClassCastException, and a null value throws NullPointerException at getLabel.
        return mRenderer.getTableCellRendererComponent(
                a_table,
                ((Category)a_value).getLabel(),
                a_isSelected,
                a_hasFocus,
                a_row,
                a_column);
    }
}
