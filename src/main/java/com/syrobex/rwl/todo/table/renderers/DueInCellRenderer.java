/*
 * Renders a due-in cell as a formatted duration, with blank text when the value is null or is the
 * unknown-due-date marker.
 */
package com.syrobex.rwl.todo.table.renderers;

import com.syrobex.rwl.util.DueInObject;
import com.syrobex.rwl.util.DurationFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class DueInCellRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The super call applies the selection and focus colours; the text it sets from the value
		// is then replaced below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if(value == null) {
			setText(""); //$NON-NLS-1$
		} else {
			DueInObject dueIn = (DueInObject)value;
			String text = ""; //$NON-NLS-1$
			// The unknown marker is compared with equals and gives empty text rather than a
			// formatted duration.
			if (!DueInObject.UNKNOWN_DUE_DATE.equals(dueIn)) {
				text = DurationFormatter.format(dueIn.getDueInTime());
			}
			setText(text);
		}
		return this;
	}
}
