/*
 * Stores the id as ACTION_COMMAND_KEY, which AbstractTableBehavior uses as each action's lookup
 * key.
 */
package com.syrobex.lib.desktoputilities.table;

import javax.swing.AbstractAction;

public abstract class TableAction extends AbstractAction {

	public TableAction(String id) {
		putValue(ACTION_COMMAND_KEY, id);
	}

	public abstract void setContext(TableActionContext context);

	public abstract void updateState();
}
