/*
 * Mouse listener whose context menu holds one item per given action, in list order, and which runs
 * a separate action on double click.
 */
package com.syrobex.lib.desktoputilities.table;

import GuiUtilities.Table.TableMouseListener;

import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class TableActionsAdapter extends TableMouseListener {

	private final Action mDoubleClickAction;

	public TableActionsAdapter(Action doubleClickAction, List specifiedActions) {
		super(createContextMenu(specifiedActions));
		mDoubleClickAction = doubleClickAction;
	}

	private static JPopupMenu createContextMenu(List specifiedActionsIds) {
		JPopupMenu popupMenu = new JPopupMenu();
		for (Action action : (List<Action>) specifiedActionsIds) {
			JMenuItem menuItem = new JMenuItem(action);
			popupMenu.add(menuItem);
		}
		return popupMenu;
	}

	@Override
	public void mouseDoubleClicked() {
		// A disabled action is skipped. The action receives a null event, so it must cope with a
		// null ActionEvent.
		if (!mDoubleClickAction.isEnabled()) {
			return;
		}
		mDoubleClickAction.actionPerformed(null);
	}
}
