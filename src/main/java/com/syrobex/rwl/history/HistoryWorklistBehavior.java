/*
 * Supplies the history tab's actions and its right-click menu. The constructor registers a view
 * action and a refresh action. The menu holds the read action, a separator and a priority submenu,
 * and all actions are updated before the menu is returned.
 */
package com.syrobex.rwl.history;

import com.syrobex.lib.desktoputilities.table.RefreshAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.rwl.todo.table.TodoPanelBehavior;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class HistoryWorklistBehavior extends TodoPanelBehavior {

  public HistoryWorklistBehavior() {
    // Registered here so getAction("read") can find it for the popup.
    addAction(new HistoryReadAction());
    addAction(new RefreshAction());
  }

  @Override
  public JPopupMenu buildRightClickPopupMenu(TableActionContext tableActionContext) {

    JPopupMenu popup = new JPopupMenu() {

      /**
       * Refreshes the menu's look and feel before showing it.
       */
      @Override
      public void show(Component component, int x, int y) {
        // Applies the current look and feel to the popup each time before it is shown.
        SwingUtilities.updateComponentTreeUI(this);
        super.show(component, x, y);
      }
    };

    popup.add(getAction("read"));

    popup.addSeparator();
    constructPrioritySubMenu(tableActionContext, popup);

    // Updates every registered action before the menu is returned.
    updateActions(getAllActions());

    return popup;
  }
}
