/*
 * Shows saved server bookmarks, followed by fixed extra entries, in a UserListTable. Selecting a
 * bookmark that has credentials fills the LoginFields' username and password. The constructor
 * resolves the given URL against the launcher preferences, saves the updated bookmarks and shows
 * them. After that, a preferences listener and SelectionEvents from ExceptionDispatcher refresh
 * the list. updateItems is where the items are replaced, and it keeps the previous selection when
 * that item is still present. unregister removes only the preferences listener.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ServerList
{
    private static final int SCROLL_UNIT = 40;
    /**
     * The launcher preferences are fetched once, when the class loads, and every ServerList shares
     * them.
     */
    private static PreferencesStore cache = ApplicationHub.getInstance().getLauncherPreferences();
    private final UserListTable list;
    private final ListHandler callback;
    private final EventListener eventListener;
    private final List extraItems;
    /**
     * empty is true only when both the bookmarks and the extras were empty at the latest update.
     */
    private boolean empty;
    private final LoginFields host;

    public ServerList(URL url, List extras, LoginFields host)
    {
        this.host = host;
        this.list = createList(url);
        // The extras are copied into an unmodifiable list and appended after the bookmarks on
        // every update, so they stay at the end of the list through reloads.
        this.extraItems = Collections.unmodifiableList(new ArrayList(extras));
        this.callback = createCallback();
        cache.addListener(this.callback);
        this.eventListener = createEventListener();
        ExceptionDispatcher.getInstance().addListener(SelectionEvent.class,
                this.eventListener);
        load(url);
    }

    private void load(URL url)
    {
        // The URL is resolved to a bookmark, and the bookmark list updated with it is saved to the
        // preferences before being shown.
        final ServerLocation active = ServerUrlBookmarks.resolveBookmark(url, cache);
        final List items = ServerUrlBookmarks.updateBookmarks(active);
        cache.saveBookmarks(items, true);
        updateItems(items);
    }

    public JComponent getComponent()
    {
        return createScrollPane(this.list);
    }

    private static JScrollPane createScrollPane(UserListTable list)
    {
        final JScrollPane pane = ScrollPaneFactory.createScrollPane(list);
        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.getVerticalScrollBar().setUnitIncrement(SCROLL_UNIT);
        pane.getVerticalScrollBar().setBlockIncrement(SCROLL_UNIT * 2);
        return pane;
    }

    /**
     * Reloads the bookmarks from the launcher preferences.
     */
    public void refresh()
    {
        // The cast selects the ServerLocation overload of updateBookmarks for the null argument.
        // Unlike load, the result here is shown but not saved.
        updateItems(ServerUrlBookmarks.updateBookmarks((ServerLocation) null));
    }

    public void unregister()
    {
        // Only the preferences listener is removed; the ExceptionDispatcher listener stays
        // registered.
        cache.removeListener(this.callback);
    }

    public boolean isEmpty()
    {
        return this.empty;
    }

    public Object getSelected()
    {
        return this.list.getSelectedValue();
    }

    public void setSelected(Object o)
    {
        this.list.editItem(o);
    }

    private UserListTable createList(URL url)
    {
        UserListTable list = new UserListTable(this.host);
        list.setFocusable(false);
        list.getSelectionModel().addListSelectionListener(createSelectionListener());
        return list;
    }

    private ListSelectionListener createSelectionListener()
    {
        return new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
            	// The selected row is put into edit mode before any credentials are copied.
            	getList(ServerList.this).editSelectedRow();
                final Object o = getSelected();
                if (o instanceof ServerLocation)
                {
                    final ServerLocation b = (ServerLocation) o;
                    // Entries that are not ServerLocation, or that hold no credentials, leave the
                    // login fields unchanged.
                    if (b.hasCredentials())
                    {
                        getHost(ServerList.this).getUserNameField().setText(b.getUsername());
                        getHost(ServerList.this).getPasswordField().setText(b.getPassword());
                        getHost(ServerList.this).getUserNameField().hidePopup();
                    }
                }
            }
        };
    }

    private void updateItems(List items)
    {
        // The selection is read before setItems so that it can be restored afterwards.
        Object selected = this.list.getSelectedValue();
        List merged = new ArrayList(items);
        merged.addAll(this.extraItems);
        this.empty = merged.isEmpty();
        this.list.setItems(merged);
        // A single item is always selected. For example, one bookmark with no extras selects that
        // bookmark even if nothing was selected before.
        if (merged.size() == 1)
        {
            selected = merged.get(0);
        }

        // The earlier selection is restored only if an equal item is still in the new list;
        // otherwise stopEditing is called.
        if ((selected != null) && merged.contains(selected))
        {
            this.list.editItem(selected);
        }
        else
        {
            this.list.stopEditing();
        }
        this.list.repaint();
    }

    private ListHandler createCallback()
    {
        return new ListHandler()
        {
            @Override
            public void handleList(List l)
            {
                // Changes to the preferences pass the new list straight to updateItems.
                applyItems(ServerList.this, l);
            }
        };
    }

    private EventListener createEventListener()
    {
        return new EventListener()
        {
            @Override
            public void eventReceived(EventObject evt)
            {
                if (!(evt instanceof SelectionEvent))
                {
                    return;
                }
                final SelectionEvent se = (SelectionEvent) evt;
                // The check below uses equals, so an equal but distinct object counts as applied.
                setSelected(se.getData());
                // selection did not apply: reload the list and select again
                if (getSelected() == null || !getSelected().equals(se.getData()))
                {
                    // The reload is tried only once; if the item is still missing, the list keeps
                    // whatever selection results.
                    final List i = ServerUrlBookmarks.updateBookmarks((ServerLocation)null);
                    applyItems(ServerList.this, i);
                    setSelected(se.getData());
                }
            }
         };
    }

	public void setEnabled(boolean e) {
		// Disabling affects only the table, not the login fields.
		this.list.setEnabled(e);
		
	}

	public void addSelectionListener(ListSelectionListener selectionListener) {
		// Listeners added here run alongside the internal listener that fills in credentials.
		list.getSelectionModel().addListSelectionListener(selectionListener);
	}
	
	/**
	 * Static accessors through which the anonymous listeners reach this instance's fields.
	 */
	public static UserListTable getList(ServerList serverList){
		return serverList.list;
	}
	
	public static LoginFields getHost(ServerList serverList){
		return serverList.host;
	}
	
	public static void applyItems(ServerList sl, List l){
		sl.updateItems(l);
	}
}
