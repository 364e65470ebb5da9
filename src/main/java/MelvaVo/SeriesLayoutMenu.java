/*
 * Builds a popup menu of sixteen grid choices, with rows and columns each running from 1 to 4,
 * where each item applies its grid to the viewer through a LayoutActionListener. The localized
 * label, loaded once in the static block, serves as both the menu label and the titled border.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class SeriesLayoutMenu extends JPopupMenu
{
    private static final String menuLabel;
    
    public SeriesLayoutMenu(final Viewer vc) {
        super(SeriesLayoutMenu.menuLabel);
        this.removeAll();
        this.setBorder(BorderFactory.createTitledBorder(SeriesLayoutMenu.menuLabel));
        addLayoutItems("CHANGE-SERIES-LAYOUT", this, vc);
    }
    
    /**
     * Adds items row by row, so the order is 1 x 1, 1 x 2 up to 4 x 4; being static, it can fill
     * any container with any action command.
     */
    public static void addLayoutItems(final String actionCommand, final JComponent container, final Viewer vc) {
        for (int rows = 1; rows <= 4; ++rows) {
            for (int columns = 1; columns <= 4; ++columns) {
                container.add(createGridMenuItem(actionCommand, new Grid(rows, columns), rows + " x " + columns, vc));
            }
        }
    }
    
    public static ActionMenuItem createGridMenuItem(final String actionCommand, final Grid grid, final String name, final Viewer vc) {
        return new ActionMenuItem(actionCommand, name, GridIconFactory.blackOnWhiteIcon(grid), 0, new LayoutActionListener(vc, grid));
    }
    
    @Override
    public void show(final Component invoker, final int x, final int y) {
        // Refreshes the look and feel of the menu's component tree before each display, so a
        // look-and-feel change made after construction is picked up.
        SwingUtilities.updateComponentTreeUI((Component)this);
        super.show(invoker, x, y);
    }
    
    static {
        menuLabel = Messages.localize("SeriesLayoutMenu.SeriesLayout.Menu.Label");
    }
}
