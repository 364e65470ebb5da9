/*
 * Presents a list of DicomServerInfo entries as an editable five-column Swing table: description,
 * AE title, hostname, port and query flag. The model keeps the list it was given and changes it in
 * place when cells are edited and when rows are removed, swapped or added, so the caller's list
 * sees those changes; getServers hands back a copy. Each cell edit builds a new DicomServerInfo
 * with one field replaced and puts it into that list slot.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class DicomEntityTableModel extends AbstractTableModel {

    /**
     * Column indexes shared by getColumnName, getColumnClass, getValueAt and setValueAt; their
     * values set the order of the table's columns.
     */
    public static final int COLUMN_COUNT = 5;
    public static final int COLUMN_SERVER_DESCRIPTION = 0;
    public static final int COLUMN_AE_TITLE = 1;
    public static final int COLUMN_HOSTNAME = 2;
    public static final int COLUMN_PORT = 3;
    public static final int COLUMN_QUERY = 4;

    private final List servers;

    public DicomEntityTableModel(List servers) {
        this.servers = servers;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public String getColumnName(int column) {
        // Titles come from PreferencesMessages keys; any index outside 0 to 4 gets the error title
        // instead of an exception.
        switch (column) {
            case COLUMN_SERVER_DESCRIPTION:
                return PreferencesMessages.getMessage("DicomPanelTableModel.ServerDescription.Column.Title");
            case COLUMN_AE_TITLE:
                return PreferencesMessages.getMessage("DicomPanelTableModel.AeTitle.Column.Title");
            case COLUMN_HOSTNAME:
                return PreferencesMessages.getMessage("DicomPanelTableModel.Hostname.Column.Title");
            case COLUMN_PORT:
                return PreferencesMessages.getMessage("DicomPanelTableModel.Port.Column.Title");
            case COLUMN_QUERY:
                return PreferencesMessages.getMessage("DicomPanelTableModel.Query.Column.Title");
            default:
                return PreferencesMessages.getMessage("DicomPanelTableModel.Error.Column.Title");
        }
    }

    @Override
    public Class getColumnClass(int column) {
        // Integer and Boolean classes let JTable choose its numeric and check-box renderers and
        // editors for the port and query columns.
        if (column == COLUMN_PORT) {
            return Integer.class;
        } else if (column == COLUMN_QUERY) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }

    @Override
    public int getRowCount() {
        return servers.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        DicomServerInfo server = (DicomServerInfo) servers.get(row);

        // Port and query flag are boxed so the values match the classes reported by
        // getColumnClass.
        switch (column) {
            case COLUMN_AE_TITLE:
                return server.getAeTitle();
            case COLUMN_HOSTNAME:
                return server.getHostname();
            case COLUMN_PORT:
                return new Integer(server.getPort());
            case COLUMN_QUERY:
                return new Boolean(server.isAcceptsQueries());
            case COLUMN_SERVER_DESCRIPTION:
                return server.getServerDescription();
            default:
                return PreferencesMessages.getMessage("DicomPanelTableModel.InvalidColumn.Column.Title");
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Writes past the last row and null values are dropped without changing anything.
        if (row >= servers.size()) {
            return;
        }
        if (value == null) {
            return;
        }

        DicomServerInfo server = (DicomServerInfo) servers.get(row);

        // Each case copies the other four fields into a new DicomServerInfo, and the cast must
        // match getColumnClass; for example, a port edit must pass an Integer. An unknown column
        // writes the same server back unchanged.
        switch (column) {
            case COLUMN_AE_TITLE:
                server = new DicomServerInfo((String) value, server.getHostname(), server.getPort(), server.getServerDescription(), server.isAcceptsQueries());
                break;
            case COLUMN_HOSTNAME:
                server = new DicomServerInfo(server.getAeTitle(), (String) value, server.getPort(), server.getServerDescription(), server.isAcceptsQueries());
                break;
            case COLUMN_PORT:
                server = new DicomServerInfo(server.getAeTitle(), server.getHostname(), ((Integer) value).intValue(), server.getServerDescription(), server.isAcceptsQueries());
                break;
            case COLUMN_QUERY:
                server = new DicomServerInfo(server.getAeTitle(), server.getHostname(), server.getPort(), server.getServerDescription(), ((Boolean) value).booleanValue());
                break;
            case COLUMN_SERVER_DESCRIPTION:
                server = new DicomServerInfo(server.getAeTitle(), server.getHostname(), server.getPort(), (String) value, server.isAcceptsQueries());
                break;
        }

        servers.set(row, server);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    /**
     * Returns a DicomServerInfo object for a given row.
     *
     * @param index the row number to find the server addresses.
     * @return The DicomServerInfo object for this row.
     */
    public DicomServerInfo getServerAt(int index) {
        return (DicomServerInfo) servers.get(index);
    }

    public List getServers() {
        return new ArrayList(servers);
    }

    public void removeRows(int[] selections) {
        // Sorting first and then removing by index from the highest down keeps the lower indexes
        // valid: for selections {3, 1}, row 3 goes first and then row 1. The sort reorders the
        // caller's array.
        Arrays.sort(selections);

        for (int i = selections.length - 1; i >= 0; i--) {
            servers.remove(selections[i]);
        }

        fireTableDataChanged();
    }

    public void swapRows(int row1, int row2) {
        Object temp = servers.get(row1);
        servers.set(row1, servers.get(row2));
        servers.set(row2, temp);
        // Every row is reported as updated, not just the two swapped rows.
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    public void addEmptyRow() {
        // The new row starts with an empty AE title and hostname and port 0; the event covers only
        // the appended last row.
        servers.add(new DicomServerInfo("", "", 0));
        fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
    }

    public DicomServerInfo getServerRow(int row) {
        return (DicomServerInfo) servers.get(row);
    }
}
