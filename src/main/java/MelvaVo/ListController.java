package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Shows the online contacts of the roster in the contact tables and keeps them current. The host
 * chosen in the tool bar filters the rows; listeners hear of the rows shown.
 */
public class ListController
{
    private final RosterModel model;
    private final NestedInnerTableView view;
    private final List itemsListeners = Lists.newArrayList();
    /**
     * Until a host is selected, every user is shown with the group separators.
     */
    private Predicate filter = ModelGrouper.ALL_USERS;
    private boolean separatorsShown = true;

    public ListController(RosterModel model, NestedInnerTableView view)
    {
        this.model = model;
        this.view = view;
        // Every kind of roster change causes a full reload; this controller never removes the
        // listener.
        model.addListener(new RosterListener() {
            @Override
            public void entriesAdded(List entries)
            {
                refreshLater();
            }

            @Override
            public void entriesChanged(List entries)
            {
                refreshLater();
            }

            @Override
            public void entriesRemoved(List entries)
            {
                refreshLater();
            }

            @Override
            public void entryChanged(RosterContact entry)
            {
                refreshLater();
            }

            @Override
            public void presenceChanged(Jid from, RosterContact entry)
            {
                refreshLater();
            }
        });
    }

    public JComponent getComponent()
    {
        return view.getMultiTableComponent();
    }

    /** Row events of the tables go to the listener. */
    public void addElement(RosterContactListener listener)
    {
        view.addFilterListener(listener);
    }

    public void removeElement(RosterContactListener listener)
    {
        view.removeFilterListener(listener);
    }

    public void addListener(ItemsListener listener)
    {
        itemsListeners.add(listener);
    }

    /** The selected contact, or null. */
    public RosterContact getItem()
    {
        return (RosterContact) view.getSelectedRow();
    }

    public void setEnabledState(boolean enabled)
    {
        view.getMultiTableComponent().setEnabled(enabled);
    }

    /** The server's features decide how the rows look. */
    public void addHandler(FeatureLookup features)
    {
        view.setTableStyle(features);
        // refresh runs directly here, so addHandler must be called on the event dispatch thread.
        refresh();
    }

    /** Shows only the contacts of the host; the all-users host keeps the group separators. */
    public void onHostSelected(FilteredSeriesList host)
    {
        // Kept so that each refresh can apply the same filter to the newly loaded rows.
        filter = host.getFilter();
        separatorsShown = host.isFlagged();
        view.applyFilter(filter, separatorsShown);
    }

    /** Reloads the rows from the roster. Must run on the event dispatch thread. */
    public void refresh()
    {
        // Listeners are given all active entries, not only the rows the filter leaves shown.
        List rows = model.getActiveEntries();
        view.setData(rows);
        // Applied after setData so newly loaded rows are filtered too.
        view.applyFilter(filter, separatorsShown);
        // A copy is iterated, so a listener may add listeners while it is notified.
        for (Iterator it = Lists.newArrayList(itemsListeners).iterator(); it.hasNext();) {
            ((ItemsListener) it.next()).onItemsChanged(rows);
        }
    }

    private void refreshLater()
    {
        // Roster events may come from any thread; refresh runs on the event dispatch thread, at
        // once when already on it.
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run()
            {
                refresh();
            }
        });
    }
}
