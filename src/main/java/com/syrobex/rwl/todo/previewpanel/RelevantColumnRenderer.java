/*
 * Renders the relevancy column of a PatientOrderTable. For each cell it maps the view row to the
 * model row and takes that order's id. If that order is the active order or a linked one, it shows
 * a blank opaque label; otherwise it shows a checkbox for the cell value, disabled when the table
 * is not editable. One RelevantCheckBox is reused for all rows, so every property it shows is set
 * again on each call.
 */
package com.syrobex.rwl.todo.previewpanel;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class RelevantColumnRenderer implements TableCellRenderer {

    /**
     * Shared by every row. It records whether its row is highlighted so that its icon can darken
     * the disabled color on selected rows.
     */
    private final RelevantCheckBox mCheckBox = new RelevantCheckBox();

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        // These casts require a PatientOrderTable whose model is a PatientOrderTableModel wrapping
        // a PatientOrdersModel; any other table throws ClassCastException.
        final PatientOrderTable patientOrderTable = (PatientOrderTable)table;
        final WorklistOrder worklistOrder = getWorklistRow(patientOrderTable, row);
        final OrderId orderId = WorklistOrderUtils.extractOrderId(worklistOrder);

        // Active and linked orders get a fresh empty label instead of a checkbox, so their
        // relevancy cannot be seen or toggled from this cell.
        if (isActiveOrder(patientOrderTable, orderId) || isLinkedOrder(patientOrderTable, orderId)) {
            return renderIconLabel(new JLabel(), isSelected, patientOrderTable);
        } else {
            // value must be a non-null Boolean, because it is unboxed into renderCheckbox's
            // boolean parameter.
            return renderCheckbox((Boolean)value, isSelected, patientOrderTable);
        }
    }

    private JComponent renderCheckbox(final boolean isChecked, final boolean isSelected, final PatientOrderTable table) {
        mCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        mCheckBox.setEnabled(table.isEditable());
        // This is set on every call because the checkbox is shared; a flag left over from the
        // previous row would pick the wrong disabled color.
        mCheckBox.setCellHighlighted(isSelected);
        mCheckBox.setSelected(isChecked);
        GuiUtilities.setCellColors(mCheckBox, table, isSelected);
        return mCheckBox;
    }

    private JComponent renderIconLabel(final JLabel label, final boolean isSelected, final JTable table) {
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        GuiUtilities.setCellColors(label, table, isSelected);
        return label;
    }

    private WorklistOrder getWorklistRow(final PatientOrderTable table, final int row) {
        // row is a view index, which can differ from the model index once the table is sorted or
        // filtered, so it is converted before the order is read.
        final int modelIndex = table.convertRowIndexToModel(row);
        return ((PatientOrderTableModel)table.getModel()).getRow(modelIndex);
    }

    private boolean isActiveOrder(final PatientOrderTable orderTable, final OrderId orderId) {
        return ((PatientOrdersModel) ((PatientOrderTableModel)orderTable.getModel()).getModel()).isActiveOrder(orderId);
    }

    private boolean isLinkedOrder(final PatientOrderTable orderTable, final OrderId orderId) {
        return ((PatientOrdersModel) ((PatientOrderTableModel)orderTable.getModel()).getModel()).isLinkedOrder(orderId);
    }
}
