/*
 * Keeps a data source table in step with registry events from one profile data source. A property
 * change to name or description updates one row and re-sorts the table, and the other handled
 * event type reloads the whole table from the target's profiles. Events of any other type, or from
 * a different profile session, are ignored.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

public class ModelEventListener
implements EventListener
{
    private DataSourceTableModel table;
    private ProfileDataSource target;

    public ModelEventListener(DataSourceTable list, ProfileDataSource target)
    {
        // The list's model must be a DataSourceTableModel, or this cast throws.
        table = (DataSourceTableModel)list.getModel();
        this.target = target;
    }

    public void eventReceived(EventObject e)
    {
        // Only DataSourceRegistryEvent events from the target's profile session are handled. All others are
        // ignored.
        if (!(e instanceof DataSourceRegistryEvent)) {
            return;
        }
        
        // Compared with equals against the target's profile session as it is when each event
        // arrives.
        if (!e.getSource().equals(target.getProfileSession())) {
            return;
        }

        if (e instanceof PropertyChangeNotice) {
            updateRow((PropertyChangeNotice)e);
        } else if (e instanceof ExtendedLayoutPanel) {
            refreshTable();
        }
    }

    private void refreshTable()
    {
        table.setDataSources(target.getProfiles());
    }

    private void updateRow(PropertyChangeNotice pE)
    {
        // Events for owners with no row in the table are ignored.
        DataSourceCellRenderer view = table.findRow(pE.getOwner());
        if (view == null) {
            return;
        }
        
        if (pE.getEvent().getPropertyName().equals("name") ||
                pE.getEvent().getPropertyName().equals("description"))
        {
            // The new name is read from the event source cast to SeriesLocator. A description
            // change therefore also rewrites the shown name and the sort order.
            view.setName(((SeriesLocator)pE.getSource()).getName());
            // The row order is sorted again because the changed name may move the row.
            table.sortRows();
        }
    }    
}
