/*
 * Opens the given popup menu through the drop-down button on each mouse press, rather than on
 * release or click.
 */
package MelvaVo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class PopupMenuMouseAdapter extends MouseAdapter
{
    public final JPopupMenu menu;
    public final DropDownButton button;
    
    public PopupMenuMouseAdapter(DropDownButton button, JPopupMenu menu)
    {
        this.button = button;
        this.menu = menu;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        button.showMenu(menu);
    }

}
