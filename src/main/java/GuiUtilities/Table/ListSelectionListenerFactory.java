package GuiUtilities.Table;

import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;

/**
 * Makes the listener for the selection of a table.
 */
public interface ListSelectionListenerFactory
{
    /**
     * Called once per table, so each listener is tied to the table it serves.
     */
    ListSelectionListener createListSelectionListener(JTable table);
}
