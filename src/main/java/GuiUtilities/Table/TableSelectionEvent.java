package GuiUtilities.Table;

import java.util.EventObject;

import javax.swing.JTable;

/**
 * The selection of a table has changed; the source is the table.
 */
public class TableSelectionEvent extends EventObject
{
    public TableSelectionEvent(JTable table)
    {
        super(table);
    }

    public JTable getTable()
    {
        // The constructor only accepts a JTable as the source, so this cast always holds.
        return (JTable) getSource();
    }
}
