/*
 * Lets a JPopupMenu be used through MinimalMenuInterface, so code can fill a popup and a JMenu the
 * same way; each call is forwarded unchanged to the wrapped popup.
 */
package GuiUtilities.Util;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MinimalJPopupMenuAdaptor implements MinimalMenuInterface {

    private JPopupMenu mPopupMenu;

    public MinimalJPopupMenuAdaptor( JPopupMenu popupMenu ) {
        mPopupMenu = popupMenu;
    }

    public JMenuItem add( JMenuItem menu) {
        return mPopupMenu.add( menu );
    }

    public void addSeparator() {
        mPopupMenu.addSeparator();
    }

    /**
     * Enables or disables the popup itself, not its items.
     */
    public void setEnabled( boolean enabled ) {
        mPopupMenu.setEnabled( enabled );
    }

    public Component add(Component component) {
        return mPopupMenu.add(component);
    }
}
