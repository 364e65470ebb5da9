/*
 * Swing row that shows one data source: a checkbox on the left, and in the centre a text label
 * with a connection-type icon, all filled from a DataSourceCellRenderer by bind.
 */
package MelvaVo;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataSourceRowPanel extends JPanel {

    private static final String LOCAL_ICON = "status_local.png";
    private static final String REMOTE_ICON = "status_remote.png";
    private static final String PACS_ICON = "pacs_small.png";

    private JCheckBox selectionBox = new JCheckBox();
    private JLabel label = new JLabel();

    public DataSourceRowPanel() {
        setLayout(new BorderLayout());
        add(selectionBox, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
    }

    public void bind(DataSourceCellRenderer data) {
        label.setText(data.getName());
        setToolTipText(data.getLabel());
        selectionBox.setSelected(data.isSelected());
        updateIcon(data);
    }

    /**
     * PACS is checked first, then the local database source, and anything else gets the remote
     * icon. Any exception from the lookups or the icon loader is logged and setIcon is skipped, so
     * the label keeps whatever icon it had before.
     */
    private void updateIcon(DataSourceCellRenderer data) {
        String iconLabel = "";
        try {
            if (data.getImageSet().getDataSourceInfo().equals(ConnectionType.PACS)) {
                iconLabel = PACS_ICON;
            } else if (data.getImageSet().getDataSourceInfo().equals(DataSourceRegistry.localDatabaseSource)) {
                iconLabel = LOCAL_ICON;
            } else {
                iconLabel = REMOTE_ICON;
            }
            label.setIcon(IconLoader.getIcon(iconLabel));
        } catch (Exception e) {
            Log.warning("Cannot load icon image " + iconLabel + " for DataSource row panel."
                + "No icon will be displayed.");
        }
    }

}
