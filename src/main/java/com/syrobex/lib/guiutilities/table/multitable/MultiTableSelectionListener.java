/*
 * Receives the selected row item, or null when a table's selection is emptied.
 */
package com.syrobex.lib.guiutilities.table.multitable;

public interface MultiTableSelectionListener {
	public void selectionChanged(Object newRow);
}
