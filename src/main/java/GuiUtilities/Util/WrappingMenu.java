/*
 * A menu whose popup is passed to GuiUtilities.fitToScreen each time it is about to be shown. It
 * then opens as a normal JMenu popup. The constructors only forward to JMenu.
 */
package GuiUtilities.Util;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

//-----------------------------------------------------------------------------
/**
 * A JMenu that fits its popup menu to the screen before showing it.
 */
//-----------------------------------------------------------------------------
public class WrappingMenu extends JMenu
{

    //
    // Constructor method
    //
    //-------------------------------------------------------------------------
    /**
     * Constructor.
     */
    //-------------------------------------------------------------------------
    public WrappingMenu()
    {
        super();
    }


    //-------------------------------------------------------------------------
    /*
     * @see javax.swing.JMenu#JMenu(java.lang.String, boolean)
     */
    //-------------------------------------------------------------------------
    public WrappingMenu(String s, boolean b)
    {
        // The boolean is JMenu's tear-off flag, passed through unchanged.
        super(s, b);
    }


    //-------------------------------------------------------------------------
    /*
     * @see javax.swing.JMenu#JMenu(java.lang.String)
     */
    //-------------------------------------------------------------------------
    public WrappingMenu(String s)
    {
        super(s);
    }


    //
    // JMenu methods
    //
    //-------------------------------------------------------------------------
    /*
     * @see javax.swing.JMenu#setPopupMenuVisible(boolean)
     */
    //-------------------------------------------------------------------------
    public void setPopupMenuVisible(boolean visible)
    {
        // Only opening needs fitting; hiding goes straight to JMenu.
        if (visible)
        {
            JPopupMenu popupMenu = getPopupMenu();
            // Runs before super shows the popup, so the popup appears already fitted.
            GuiUtilities.fitToScreen(popupMenu);
        }

        super.setPopupMenuVisible(visible);
    }

}
