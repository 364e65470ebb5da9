package MelvaVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * The user's roster on the chat server of one ChatConnection. It passes the roster's changes and
 * presences, and the directory fields the server sends through the dynamic roster, to its
 * RosterSessionListeners on the event dispatch thread.
 */
public class RosterSessionManager implements RosterManager
{
    private final ChatConnection connection;
    /**
     * fire copies this list on the event dispatch thread, so it is changed there too.
     */
    private final List listeners = new ArrayList();
    private final org.jivesoftware.smack.RosterListener rosterListener;
    private final PacketListener dynamicRosterListener;
    /**
     * FeatureLookup.EMPTY until loadFeatures, and again after clear.
     */
    private FeatureLookup features = FeatureLookup.EMPTY;
    /**
     * The roster of the last login. Asking the connection again would reload it each time, and a
     * reload's answer tells the listeners of changed entries, which they look up again.
     */
    private volatile Roster roster;

    public RosterSessionManager(ChatConnection connection)
    {
        this.connection = connection;
        this.rosterListener = createRosterListener();
        this.dynamicRosterListener = createDynamicRosterListener();
    }

    /**
     * Follows the dynamic roster answers of the connection just made (before its login, which
     * makes its roster).
     */
    public void initialize()
    {
        // Removed first so that a repeated initialize does not register the listener twice and
        // deliver each answer twice.
        connection.removePacketListener(dynamicRosterListener);
        connection.addPacketListener(dynamicRosterListener, new PacketTypeFilter(DynamicRosterIq.class));
    }

    /**
     * After login: follows the roster that the login made, whose contacts the listeners hear of as
     * added, and asks for the directory fields of every roster contact.
     */
    public void loadFeatures(FeatureLookup features)
    {
        this.features = features;
        roster = connection.getRoster();
        // Removed first for the same reason: a second login would otherwise fire every change
        // twice.
        roster.removeRosterListener(rosterListener);
        roster.addRosterListener(rosterListener);
        // The contacts already on the roster go through the same path as added ones: their
        // metadata is requested and the listeners get onRosterUpdated.
        rosterListener.entriesAdded(getBareAddresses(roster.getEntries()));
    }

    public void clear()
    {
        // The roster and the packet listeners stay attached; only the listeners and the features
        // are dropped.
        listeners.clear();
        features = FeatureLookup.EMPTY;
    }

    public void addBuddy(String buddy) throws XMPPException
    {
        // Needs loadFeatures to have run, since the roster is null before it.
        roster.createEntry(buddy, null, null);
    }

    public void removeBuddy(String buddy) throws XMPPException
    {
        RosterEntry entry = roster.getEntry(buddy);
        // A buddy who is not on the roster is ignored.
        if (entry != null)
        {
            roster.removeEntry(entry);
        }
    }

    /**
     * Null when the contact is not on the roster, or when not logged in.
     */
    public RosterEntry findRosterEntry(String jid)
    {
        // The roster of the last login is kept after logout, so the login is checked too.
        return connection.isLoggedIn() && roster != null ? roster.getEntry(jid) : null;
    }

    /**
     * Attaches the listener, as RosterModel calls it (its constructor attaches its handler, a refresh
     * detaches it and attaches it again): it first hears of every contact already on the roster
     * (onRosterUpdated), then of each change. Must be called on the event dispatch thread.
     */
    public void removeContact(RosterSessionListener listener)
    {
        // The snapshot is given at once, on the caller's thread, while changes already queued by
        // fire arrive after it. A listener added twice hears everything twice.
        listeners.add(listener);
        if (connection.isLoggedIn() && roster != null)
        {
            listener.onRosterUpdated(getBareAddresses(roster.getEntries()));
        }
    }

    /**
     * Detaches the listener.
     */
    public void addContact(RosterSessionListener listener)
    {
        // Changes queued but not yet delivered do not reach it, since fire copies the list only
        // when it runs.
        listeners.remove(listener);
    }

    private static List getBareAddresses(Collection entries)
    {
        List addresses = new ArrayList();
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            addresses.add(XmppAddressUtils.extractBareAddress(((RosterEntry) it.next()).getUser()));
        }
        return addresses;
    }

    /**
     * One batch item for all addresses where the server takes batches, else one item each.
     */
    private void requestMetadata(Collection bareAddresses)
    {
        // No packet at all for an empty collection.
        if (bareAddresses.isEmpty())
        {
            return;
        }
        DynamicRosterIq request = new DynamicRosterIq();
        request.setType(IQ.Type.GET);
        // The batched form is used only when the server's feature says it takes it.
        if (features.isFeatureEnabled(RosterFeature.SYROBEX_BATCHED_DYNAMIC_ROSTER_QUERY_FEATURE))
        {
            AddressBatch batch = new AddressBatch();
            batch.addAddresses(bareAddresses);
            request.addItem(batch);
        }
        else
        {
            for (Iterator it = bareAddresses.iterator(); it.hasNext();)
            {
                request.addItem(new ContactRecord((String) it.next()));
            }
        }
        connection.sendPacket(request);
    }

    private org.jivesoftware.smack.RosterListener createRosterListener()
    {
        return new org.jivesoftware.smack.RosterListener()
        {
            public void entriesAdded(final Collection addresses)
            {
                // The metadata answer comes later, through the dynamic roster listener, as
                // onRosterAdded.
                requestMetadata(addresses);
                fire(new Fire() { void to(RosterSessionListener l) { l.onRosterUpdated(addresses); } });
            }

            public void entriesUpdated(final Collection addresses)
            {
                fire(new Fire() { void to(RosterSessionListener l) { l.onRosterChanged(addresses); } });
            }

            public void entriesDeleted(final Collection addresses)
            {
                fire(new Fire() { void to(RosterSessionListener l) { l.onRosterDeleted(addresses); } });
            }

            public void presenceChanged(final Presence presence)
            {
                fire(new Fire() { void to(RosterSessionListener l) { l.onPresenceChanged(presence); } });
            }
        };
    }

    /**
     * The contact records of an answer, those inside batches included.
     */
    private PacketListener createDynamicRosterListener()
    {
        return new PacketListener()
        {
            public void processPacket(Packet packet)
            {
                // Built on the packet thread and handed to the event thread; it is not changed
                // afterwards.
                final List records = new ArrayList();
                for (Iterator it = ((DynamicRosterIq) packet).getItems().iterator(); it.hasNext();)
                {
                    Object item = it.next();
                    if (item instanceof AddressBatch)
                    {
                        // A batch's addresses are flattened into the list; any other item is added
                        // as it is.
                        records.addAll(((AddressBatch) item).getAddresses());
                    }
                    else
                    {
                        records.add(item);
                    }
                }
                // One call per answer, with an empty list when the answer has no items.
                fire(new Fire() { void to(RosterSessionListener l) { l.onRosterAdded(records); } });
            }
        };
    }

    private abstract static class Fire
    {
        abstract void to(RosterSessionListener listener);
    }

    private void fire(final Fire event)
    {
        // Every event reaches the listeners on the event dispatch thread, in the order it was
        // fired.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // A copy, so a listener may attach or detach listeners while it is being notified.
                for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();)
                {
                    event.to((RosterSessionListener) it.next());
                }
            }
        });
    }
}
