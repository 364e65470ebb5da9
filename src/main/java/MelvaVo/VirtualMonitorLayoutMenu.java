/*
 * A titled popup menu offering six virtual monitor layouts, from one row by one column up to one
 * row by six columns. Each item shows an icon of its grid and applies that grid to the viewer
 * through a LayoutActionListener.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class VirtualMonitorLayoutMenu extends JPopupMenu
{
    private static final int MAX_LAYOUT_COUNT = 6;

    public VirtualMonitorLayoutMenu(Viewer viewer)
    {
        super(Messages.localize("VirtualMonitorLayoutMenu.Menu.Label"));
        setBorder(BorderFactory.createTitledBorder(Messages.localize("VirtualMonitorLayoutMenu.Border.Title")));
        addLayoutItems("CHANGE-VIRTUAL-MONITOR-LAYOUT", this, viewer);
    }

    private static void addLayoutItems(String label, JComponent component, Viewer viewer)
    {
        // The loop starts at 1, so the items run from 1 x 1 to 1 x MAX_LAYOUT_COUNT, which is 1 x
        // 6.
        for (int i = 1; i <= MAX_LAYOUT_COUNT; i++)
        {
            // Every item shares the same action label and differs only in its grid and text.
            component.add(createLayoutItem(label, new Grid(1, i), "1 x " + i, viewer));
        }
    }

    private static ActionMenuItem createLayoutItem(String label, Grid grid, String text, Viewer viewer)
    {
        return new ActionMenuItem(label, text, GridIconFactory.blackOnWhiteIcon(grid), 0, new LayoutActionListener(viewer, grid));
    }

    @Override
    public void show(Component component, int x, int y)
    {
        // The UI is refreshed before each show, so look-and-feel changes made after the menu was
        // built are applied when it opens.
        SwingUtilities.updateComponentTreeUI(this);
        super.show(component, x, y);
    }

}
