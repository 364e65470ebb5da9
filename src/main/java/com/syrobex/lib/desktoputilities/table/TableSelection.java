/*
 * Reports the selected items and whether the selection is on the first row.
 */
package com.syrobex.lib.desktoputilities.table;

import java.util.List;

public interface TableSelection {

	List getSelectedItems();

	Object getSelectedItem();

	boolean isSelectionOnFirstRow();
}
