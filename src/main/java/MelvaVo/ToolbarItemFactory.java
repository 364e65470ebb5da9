package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.Lists;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * The stack sort items of the tool menus: one item per sort order (SeriesSortOrder), and a check item
 * that reverses the chosen order. Choosing either sorts the stacks of the selected film box.
 */
public class ToolbarItemFactory
{
    /**
     * One key serves three uses: the order on each radio item, the list of order items on the
     * reverse item, and the reverse item in the reverse action's values.
     */
    private static final String ORDER_KEY = "SortOrder"; //$NON-NLS-1$

    /** One radio item per sort order, in one group; the first (the stack's own order) is selected. */
    public static List getExtraItems()
    {
        List items = Lists.newArrayList();
        ButtonGroup group = new ButtonGroup();
        addOrderItem(items, group, "ToolbarItemFactory.SortByInstance.MenuItem.Label", SeriesSortOrder.ORDER_FIRST); //$NON-NLS-1$
        addOrderItem(items, group, "ToolbarItemFactory.SortByPosition.MenuItem.Label", SeriesSortOrder.ORDER_SECOND); //$NON-NLS-1$
        addOrderItem(items, group, "ToolbarItemFactory.SortByImageTime.MenuItem.Label", SeriesSortOrder.ORDER_THIRD); //$NON-NLS-1$
        addOrderItem(items, group, "ToolbarItemFactory.SortByTemporalPosition.MenuItem.Label", SeriesSortOrder.ORDER_FOURTH); //$NON-NLS-1$
        ((JMenuItem) items.get(0)).setSelected(true);
        return items;
    }

    private static void addOrderItem(List items, ButtonGroup group, String labelKey, SeriesSortOrder order)
    {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(Messages.localize(labelKey));
        // Stored on the item so the reverse action can read which order is chosen.
        item.putClientProperty(ORDER_KEY, order);
        group.add(item);
        items.add(item);
    }

    /** The reverse item's action: sorts the selected film box by the chosen order, reversed when checked. */
    public static Action getReverseSortLabel(String label, final ToolContext viewer)
    {
        return new AbstractAction(label)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // This value is set only by attachReverseSort, which must run before this action
                // fires.
                JCheckBoxMenuItem reverseItem = (JCheckBoxMenuItem) getValue(ORDER_KEY);
                // Used when no order item is selected.
                SeriesSortOrder order = SeriesSortOrder.ORDER_FIRST;
                for (Iterator it = ((List) reverseItem.getClientProperty(ORDER_KEY)).iterator(); it.hasNext();)
                {
                    JMenuItem item = (JMenuItem) it.next();
                    if (item.isSelected())
                    {
                        order = (SeriesSortOrder) item.getClientProperty(ORDER_KEY);
                    }
                }
                // When checked, the chosen order is wrapped so it sorts in reverse.
                sort(viewer, reverseItem.isSelected() ? new ReverseComparatorDecorator(order) : order);
            }
        };
    }

    /** Joins the order items to the reverse item: choosing an order sorts as the reverse item says. */
    public static void attachReverseSort(List items, final JCheckBoxMenuItem reverseItem)
    {
        // The reverse item must already carry an action, or this call fails.
        reverseItem.getAction().putValue(ORDER_KEY, reverseItem);
        reverseItem.putClientProperty(ORDER_KEY, items);
        for (Iterator it = items.iterator(); it.hasNext();)
        {
            ((JMenuItem) it.next()).addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // An order choice reruns the reverse action, so the current reverse state
                    // applies to the new order.
                    reverseItem.getAction().actionPerformed(e);
                }
            });
        }
    }

    private static void sort(ToolContext viewer, SeriesSortOrder order)
    {
        FilmBox filmBox = viewer.getSelectedFilmBox();
        // With no film box selected, nothing is sorted.
        if (filmBox == null)
        {
            return;
        }
        ImageView[] views = filmBox.getViews();
        for (int i = 0; i < views.length; i++)
        {
            // Only sortable viewports take the order. The film box is refreshed once, after all
            // views are set.
            if (views[i].getViewport().isSortable())
            {
                views[i].getViewport().setSortOrder(order);
            }
        }
        filmBox.refreshAll();
    }
}
