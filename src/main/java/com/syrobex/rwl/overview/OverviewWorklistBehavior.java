/*
 * Registers the overview panel's View and Refresh actions and builds its right-click menu, which
 * offers only the action registered under "read".
 */
package com.syrobex.rwl.overview;

import com.syrobex.lib.desktoputilities.table.RefreshAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.rwl.todo.table.TodoPanelBehavior;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class OverviewWorklistBehavior extends TodoPanelBehavior {

	public OverviewWorklistBehavior() {
		addAction(new OverviewReadAction());
		addAction(new RefreshAction());
	}

    @Override
	public JPopupMenu buildRightClickPopupMenu(TableActionContext taContext) {
        JPopupMenu popupMenu = new JPopupMenu(){
            @Override
			public void show(Component invoker, int x, int y) {
                // Re-applies the current look and feel every time the menu opens, because a menu
                // created earlier would otherwise keep its old UI delegates.
                SwingUtilities.updateComponentTreeUI(this);
                super.show(invoker, x, y);
            }
        };

        popupMenu.add(getAction("read"));

        updateActions(getAllActions());

		return popupMenu;
	}
}
