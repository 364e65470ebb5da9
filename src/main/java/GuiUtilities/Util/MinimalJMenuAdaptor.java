/*
 * Lets a JMenu be used through MinimalMenuInterface by forwarding each call straight to the
 * wrapped menu.
 */
package GuiUtilities.Util;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class MinimalJMenuAdaptor implements MinimalMenuInterface {

    private JMenu mMenu;
    /**
     * The menu is stored as given, and every later call acts on it.
     */
    public MinimalJMenuAdaptor( JMenu menu ) {
        mMenu = menu;
    }

    public JMenuItem add( JMenuItem menu ) {
        return mMenu.add(menu);
    }

    public void addSeparator() {
        mMenu.addSeparator();
    }

    public void setEnabled( boolean b ) {
        mMenu.setEnabled( b );
    }

    public Component add( Component c ) {
        return mMenu.add( c );
    }
}
