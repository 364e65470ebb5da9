/*
 * Table cell editor that builds each edited row's component through a LoginCellRenderer and hands
 * back the row's ListItem as the edited value. Each time editing starts, it clears the host's
 * status message, resizes that row, and makes the host's reset button the root pane's default
 * button, so pressing Enter activates it.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ComponentCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final LoginFields host;
    private final LoginCellRenderer panelBuilder;
    private ListItem currentItem;

    public ComponentCellEditor(UserListTable list, LoginFields host) {
        this.host = host;
        this.panelBuilder = new LoginCellRenderer(list, host);
        // The table is added as a cell editor listener, so it is told when editing stops or is
        // cancelled.
        addCellEditorListener(list);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        currentItem = (ListItem) value;
        JComponent component = panelBuilder.getSelectedComponent(currentItem, row, currentItem.isSelected());
        host.getStatusLabel().clearMessage();
        ((UserListTable) table).updateRowHeight(row);
        JRootPane rootPane = table.getRootPane();
        if (rootPane != null) {
            rootPane.setDefaultButton(host.getResetButton());
        }
        return component;
    }

    @Override
    public Object getCellEditorValue() {
        return currentItem;
    }
}
