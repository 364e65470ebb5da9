package com.syrobex.lib.guiutilities.table.multitable;

import javax.swing.JComponent;

/**
 * Implement this interface to create a custom table separator.
 */
public interface MultiTableSeparator {
	/**
	 * Returns the component shown above a slave table, or above the master when the master comes
	 * from the slave list.
	 */
	public JComponent getComponent();
}
