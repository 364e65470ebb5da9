package GuiUtilities.Table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows a popup menu over a table, selecting the row under the mouse first if it is not
 * selected, and hands double clicks to mouseDoubleClicked().
 */
public class TableMouseListener extends MouseAdapter
{
    private final JPopupMenu mPopupMenu;

    public TableMouseListener(JPopupMenu popupMenu)
    {
        mPopupMenu = popupMenu;
    }

    public JPopupMenu getPopupMenu()
    {
        return mPopupMenu;
    }

    /** A row was double clicked. */
    public void mouseDoubleClicked()
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Fires on every second click. A popup trigger is left to showPopup.
        if (e.getClickCount() == 2 && !e.isPopupTrigger())
        {
            mouseDoubleClicked();
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // The popup trigger arrives on press on some platforms and on release on others, so both
        // are checked.
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        showPopup(e);
    }

    private void showPopup(MouseEvent e)
    {
        if (!e.isPopupTrigger() || mPopupMenu == null || !(e.getComponent() instanceof JTable))
        {
            return;
        }
        JTable table = (JTable) e.getComponent();
        int row = table.rowAtPoint(e.getPoint());
        // An unselected row under the mouse becomes the only selection. A click inside the
        // selection keeps all of it for the menu.
        if (row >= 0 && !table.isRowSelected(row))
        {
            table.setRowSelectionInterval(row, row);
        }
        // The menu is shown at the click point, in table coordinates.
        mPopupMenu.show(table, e.getX(), e.getY());
    }
}
