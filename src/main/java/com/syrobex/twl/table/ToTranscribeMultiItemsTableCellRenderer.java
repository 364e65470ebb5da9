/*
 * Renders a cell as the default renderer does. When the text holds several entries separated by ",
 * ", it adds a tooltip that lists one entry per line.
 */
package com.syrobex.twl.table;

import HtmlUtilities.HtmlUtilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringUtils;

public class ToTranscribeMultiItemsTableCellRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The reset is needed because one renderer instance paints many cells; without it, a
		// tooltip from an earlier list cell would remain on cells that hold a single value or no
		// string.
		this.setToolTipText(null);
		if (!(value instanceof String)) {
			return this;
		}
		String tableCellValue = (String)value;
		if (tableCellValue.indexOf(", ") != -1) {
			this.setToolTipText(createHtmlContent(tableCellValue));
		}
		
		return this;
	}
	
	private static String createHtmlContent(String inMultiItemValue) {
		// Every ", " becomes an HTML line break, so "A, B" shows as two tooltip lines.
		return HtmlUtilities.addHtmlAndBodyTags(StringUtils.replace(inMultiItemValue, ", ", "<br>"));
	}

}
