/*
 * Renders each table cell by casting its value to a ListItem and passing it, with the row index,
 * to one LoginCellRenderer that is built once for the given UserListTable.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CellRenderer implements TableCellRenderer
{
    private LoginCellRenderer painter;

    public CellRenderer(UserListTable userListTable)
    {
        painter = new LoginCellRenderer(userListTable);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        ListItem item = (ListItem) value;
        return painter.getComponent(item, row);
    }
}
