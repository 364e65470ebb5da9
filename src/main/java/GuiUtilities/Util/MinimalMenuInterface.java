/*
 * Common set of menu operations both adaptors forward, so callers need not know which menu type.
 */
package GuiUtilities.Util;

import java.awt.Component;

import javax.swing.JMenuItem;

public interface MinimalMenuInterface {

    public abstract javax.swing.JMenuItem add( JMenuItem menu );

    public abstract void addSeparator();

    public abstract void setEnabled( boolean enabled );

    public Component add( Component component );
  
}
