/*
 * Exposes a table's actions by id and as a set, plus its double-click, refresh and popup-menu
 * behavior.
 */
package com.syrobex.lib.desktoputilities.table;

import java.util.Set;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public interface TableBehavior {
	Set<TableAction> getAllActions();

	Action getDoubleClickAction();

	Action getRefreshAction();

	JPopupMenu buildRightClickPopupMenu(TableActionContext context);

	TableAction getAction(String id);
}
