/*
 * Popup menu that lists the extra items supplied by ToolbarItemFactory, then a separator and a
 * reverse-order check box. The same item list and the check box are then passed to
 * ToolbarItemFactory.attachReverseSort. Each time the popup is shown, it first reapplies the
 * current look and feel.
 */
package MelvaVo;

import com.google.common.collect.Lists;

import java.awt.Component;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class StackingOptionMenu extends JPopupMenu
{
    /**
     * Holds exactly the items added to the popup, so attachReverseSort sees the same list the user
     * sees.
     */
    private final List menuItems = Lists.newArrayList();

    public StackingOptionMenu(final ToolContext toolContext)
    {
        super(Messages.localize("StackingOptionMenu.StackingMode.Menu.Label"));

        addMenuItems(toolContext);
    }

    private void addMenuItems(final ToolContext toolContext)
    {
        menuItems.addAll(ToolbarItemFactory.getExtraItems());

        for (final JMenuItem item : (List<JMenuItem>) menuItems)
        {
            add(item);
        }

        addSeparator();

        final String reverseLabel = Messages.localize("StackingOptionMenu.Reverse.MenuItem.Label");
        final JCheckBoxMenuItem reverseItem = new JCheckBoxMenuItem(ToolbarItemFactory.getReverseSortLabel(reverseLabel, toolContext));
        add(reverseItem);

        // Registered only after every item is added, so ToolbarItemFactory gets the same item list
        // the popup shows together with the reverse item.
        ToolbarItemFactory.attachReverseSort(menuItems, reverseItem);
    }

    @Override
    public void show(Component component, int x, int y)
    {
        // Updates the popup and all its items to the current look and feel before display, so a
        // look-and-feel change made after construction still shows.
        SwingUtilities.updateComponentTreeUI(this);
        super.show(component, x, y);
    }
}
