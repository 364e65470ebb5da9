package com.syrobex.rwl.todo.table;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.table.AbstractTableBehavior;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.util.DefaultPriorityHighlightColorProvider;
import com.syrobex.lib.desktoputilities.util.PriorityColorStrategy;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.todo.table.actions.ChangePriorityAction;
import com.syrobex.rwl.util.SiteConfiguration;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.ColorUIResource;

public abstract class TodoPanelBehavior extends AbstractTableBehavior {

    public static final String PRIORITY_SUBMENU_NAME = "Change Priority";

    @Override
    public Action getDoubleClickAction() {
        return getAction("read");
    }

    /**
     * Adds nothing when no order is selected; otherwise the single item returned by
     * getSelectedItem decides which site's priorities are offered.
     */
    public void constructPrioritySubMenu(TableActionContext context, JPopupMenu menu) {
        WorklistOrder order = (WorklistOrder) context.getTableSelection().getSelectedItem();
        if (order == null) {
            return;
        }
        JMenu subMenu = new JMenu(PRIORITY_SUBMENU_NAME);
        menu.add(subMenu);

        // drop the priority actions registered for a previous menu before adding new ones
        removeActionsContainingName("ChangePriorityAction");

        // Priority keys and highlight colours are looked up per order, so orders from different
        // sites can produce different menus.
        SiteConfiguration siteConfiguration = WorklistDataServiceRegistry.lookupSiteConfiguration(order);
        Map<String, WorklistPropertyKey> priorityKeys = siteConfiguration.getPriorityKeyMap();
        DefaultPriorityHighlightColorProvider colorProvider =
            new DefaultPriorityHighlightColorProvider(siteConfiguration.getPriorityHighlightColorMaps());
        PriorityColorStrategy priorityColorStrategy =
            new PriorityColorStrategy(siteConfiguration.getPriorityKeyMap().values(), colorProvider);

        // Entries run from highest to lowest priority as ordered by SORT_HIGH_FIRST; each action
        // is both registered with this behaviour and used as its menu item's action.
        List<WorklistPropertyKey> orderedValues =
            CollectionUtilities.sort(priorityKeys.values(), WorklistPropertyKey.SORT_HIGH_FIRST);
        for (WorklistPropertyKey priorityKey : orderedValues) {
            ChangePriorityAction changePriority = new ChangePriorityAction(priorityKey);
            changePriority.setContext(context);
            addAction(changePriority);
            JMenuItem menuItem = subMenu.add(changePriority);
            // Menu items take the same background and foreground as the priority highlighting.
            menuItem.setBackground(transformToColorObject(priorityColorStrategy.getPriorityColor(priorityKey)
                .getBackgroundColor()));
            menuItem.setForeground(transformToColorObject(priorityColorStrategy.getPriorityColor(priorityKey)
                .getForegroundColor()));
        }
    }

    // this method transforms javax.swing.plaf UIResource Color to Color object
    private Color transformToColorObject(Color color) {
        // Swing replaces UIResource colours when the UI is updated, so a ColorUIResource is copied
        // into a plain Color with the same RGB to keep the priority colour on the item; other
        // colours, and null, pass through unchanged.
        return color instanceof ColorUIResource ? new Color(color.getRGB()) : color;
    }

}
