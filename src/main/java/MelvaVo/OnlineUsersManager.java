/*
 * Turns a list of users into host entries on a ViewItemListener model and passes selections on to
 * registered listeners. setUsers builds one entry covering all online users, followed by one entry
 * per user name, and hands them to the model. When the model reports an added item, every
 * registered HostSelectionListener is called with it, unless the item is null.
 */
package MelvaVo;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

public class OnlineUsersManager
{
    public OnlineUsersManager(ViewItemListener model)
    {
        listeners = Lists.newArrayList();
        this.model = model;
        // Registers with the model once, at construction, so items are relayed for the manager's
        // whole life.
        this.model.onItemAdded(new HostSelectionListener() {

            @Override
            public void onHostSelected(FilteredSeriesList h)
            {
                OnlineUsersManager.notifyListeners(OnlineUsersManager.this, h);
            }
        });
    }

    public ViewItemListener getModel()
    {
        return model;
    }

    public void refresh()
    {
        model.onRefresh();
    }

    public void setEnabled(boolean enabled)
    {
        model.onEnabledChanged(enabled);
    }

    public void addListener(HostSelectionListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(HostSelectionListener listener)
    {
        listeners.remove(listener);
    }

    public void setUsers(List _users)
    {
        List hosts = Lists.newArrayList();
        List availableUsers = ModelGrouper.getUserNames(_users);
        // The combined entry always comes first and is the only one created with the true flag; if
        // getUserNames returns two names, the model receives three entries.
        hosts.add(new FilteredSeriesList(ONLINE_USERS_LABEL, ModelGrouper.ALL_USERS, true, _users));
        for(int i = 0; i < availableUsers.size(); i++)
        {
            String user = (String)availableUsers.get(i);
            hosts.add(new FilteredSeriesList(user, ModelGrouper.forUser(user), false, _users));
        }

        model.onItemsLoaded(hosts);
    }

    private void notifyListeners(FilteredSeriesList h)
    {
        if(h == null)
        {
            return;
        }
        for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            HostSelectionListener listener = (HostSelectionListener)iterator.next();
            listener.onHostSelected(h);
        }

    }

    private static final String ONLINE_USERS_LABEL = "Online Users";
    private final ViewItemListener model;
    private final List listeners;

    /**
     * Static bridge the constructor's anonymous listener uses to reach the private
     * notifyListeners.
     */
    public static void notifyListeners(OnlineUsersManager manager, FilteredSeriesList host)
    {
        manager.notifyListeners(host);
    }
}
