/*
 * Renders patient-order cells. Every cell in the active order's row is drawn in bold, the four
 * date columns are formatted, and the state column shows as a centred icon with its description as
 * a tooltip. The same component is reused for every cell, so the icon, alignment and tooltip are
 * reset first to keep one cell's settings from carrying into the next.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.util.DateFormatter;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.awt.Component;
import java.awt.Font;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class PatientOrderTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Shared by all instances and derived once, from the font in use at the first render of an
	 * active row; later renders reuse it.
	 */
	private static Font mBoldFont;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		// The superclass sets text, colours and the table's font here, which also removes the bold
		// font left from an earlier active row.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(null);
		setHorizontalAlignment(SwingConstants.LEADING);
		setToolTipText(null);

		// The cast requires this renderer to be installed only on a PatientOrderTable.
		if (isActiveWorklistOrder((PatientOrderTable) table, row)) {
			if (mBoldFont == null) {
				mBoldFont = getFont().deriveFont(Font.BOLD);
			}
			setFont(mBoldFont);
		}

		final Object columnIdentifier = table.getColumnModel().getColumn(column).getIdentifier();

		if (columnIdentifier == PatientOrderColumn.STUDY_DATE
				|| columnIdentifier == PatientOrderColumn.OBSERVATION_DATE
				|| columnIdentifier == PatientOrderColumn.COMPLETED_DATE
				|| columnIdentifier == PatientOrderColumn.REQUESTED_DATE_TIME) {
			Date date = (Date) value;
			// A null date keeps the text the superclass set for a null value.
			if (date != null) {
				setText(DateFormatter.formatDateInColumns(date));
			}
		} else if (columnIdentifier == PatientOrderColumn.STATE) {
			setText("");
			setHorizontalAlignment(SwingConstants.CENTER);
			// The state column's value must be a non-null WorklistOrderState, because its icon and
			// description are read without a check.
			final WorklistOrderState worklistOrderState = (WorklistOrderState) value;
			setIcon(worklistOrderState.getIcon());
			setToolTipText(worklistOrderState.getDescription());
		}
		return this;
	}

	/**
	 * A row with no order is never active; otherwise the order's id is checked against the
	 * PatientOrdersModel beneath the table model.
	 */
	private boolean isActiveWorklistOrder(PatientOrderTable patientOrderTable, int row) {
		final WorklistOrder rowOrder = (WorklistOrder) patientOrderTable.getItemAt(row);
		if (rowOrder == null) {
			return false;
		}
		return ((PatientOrdersModel) ((PatientOrderTableModel) patientOrderTable.getModel()).getModel())
				.isActiveOrder(
						WorklistOrderUtils.extractOrderId(rowOrder));
	}
}
