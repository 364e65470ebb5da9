package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One contact table of a nested roster view. A double click on a row opens a chat with its contact
 * (imageAdded), as the panel's Start Chat does with the selected row; the row listeners' other
 * events are the roster actions on a contact (a study link, a phone number request, removal), which
 * a row's selection or a change in the model does not ask for.
 */
public class InnerTable extends GenericTable
{
    private final List filterListeners = new ArrayList();
    private final List sortListeners = new ArrayList();
    private final FeatureLookup tableStyle;

    public InnerTable(ItemTableModel model, RosterTableStructure structure, PreferenceNodeInterface preferences, String title, FeatureLookup tableStyle, Class columnContext)
    {
        super(model, structure, preferences, title, columnContext);
        this.tableStyle = tableStyle;
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only a double click on a RosterContact row notifies. The instanceof check also
                // turns away a null item.
                Object item = getItemAt(rowAtPoint(e.getPoint()));
                if (e.getClickCount() == 2 && item instanceof RosterContact)
                {
                    // Iterates over a copy, so a listener may add or remove listeners during the
                    // loop without a ConcurrentModificationException.
                    for (Iterator i = new ArrayList(filterListeners).iterator(); i.hasNext();)
                    {
                        ((RosterContactListener)i.next()).imageAdded((RosterContact)item);
                    }
                }
            }
        });
    }

    public FeatureLookup getTableStyle()
    {
        return tableStyle;
    }

    /**
     * A listener added twice is notified twice, and one remove drops only one of its
     * registrations.
     */
    public void addFilterListener(RosterContactListener listener)
    {
        filterListeners.add(listener);
    }

    public void removeFilterListener(RosterContactListener listener)
    {
        filterListeners.remove(listener);
    }

    public void clearFilterListeners()
    {
        filterListeners.clear();
    }

    public void addSortListener(SortCriteria listener)
    {
        sortListeners.add(listener);
    }

    public void removeSortListener(SortCriteria listener)
    {
        sortListeners.remove(listener);
    }
}
