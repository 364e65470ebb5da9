/*
 * Popup menu listing a viewer's image layout choices under a titled border, restyled to the
 * current look and feel on every show.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ImageLayoutPopupMenu extends JPopupMenu
{
    private static final String menuTitle = Messages.localize("ImageLayoutMenu.ImageLayout.Menu.Label");

    public ImageLayoutPopupMenu(Viewer viewer)
    {
        super(menuTitle);
        removeAll();
        super.setBorder(BorderFactory.createTitledBorder(menuTitle));
        SeriesLayoutMenu.addLayoutItems("CHANGE-IMAGE-LAYOUT", this, viewer);
    }

    @Override
    public void show(final Component invoker, final int x, final int y)
    {
        // Restyling here picks up look-and-feel changes made after the menu was built.
        SwingUtilities.updateComponentTreeUI(this);
        super.show(invoker, x, y);
    }

}
