/*
 * A callback for when a worklist order is selected or the selection clears.
 */
package com.syrobex.rwl.todo.table;

import com.syrobex.datamodels.worklist.WorklistOrder;

public interface WorklistOrderSelectionListener {
	void worklistOrderSelected(WorklistOrder anOrder);

	void worklistOrderDeselected();
}
