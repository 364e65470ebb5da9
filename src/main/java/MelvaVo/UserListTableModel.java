package MelvaVo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The login window's server list as a one-column table of ListItems; the rows are edited in place
 * (the selected server's row holds the login fields).
 */
public class UserListTableModel extends AbstractTableModel {
    /**
     * The rows are the model's own list, so later changes to a list passed in never reach the
     * table.
     */
    private final List<ListItem> items = new ArrayList<ListItem>();

    public UserListTableModel(List<ListItem> items) {
        // Only the elements are copied here; the caller's list is not kept.
        this.items.addAll(items);
    }

    /** Replaces the rows by the given servers and options. */
    public void setItems(List values) {
        items.clear();
        for (Object value : values) {
            // Every value gets a new ListItem, so login fields typed into the old rows are
            // dropped.
            items.add(new ListItem(value));
        }
        // Fired after the whole list is swapped, so the table reads the row count again.
        fireTableDataChanged();
    }

    /** The row of the value, or -1. */
    public int indexOf(Object value) {
        for (int i = 0; i < items.size(); i++) {
            // Compares with equals on the wrapped value; the first matching row wins.
            if (items.get(i).getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public ListItem getValueAt(int row, int column) {
        return items.get(row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }
}
