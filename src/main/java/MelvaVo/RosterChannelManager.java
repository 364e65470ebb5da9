/*
 * Makes sure every chattable address of a roster contact has an open chat channel before acting on
 * that contact, and relays channel and roster events to registered ChannelListener objects.
 * sendToChattableJids collects the addresses not yet tracked and opens them one at a time. Each
 * step starts a chat and registers a one-shot listener; when the connection reports the channel,
 * onChannelEvent records it in channelTracker and announces it, which drives the next step. Once
 * nothing is left, the callback runs with the outbox looked up by bare address. Presence updates
 * reopen channels when a contact comes online and clear them per resource when it goes offline.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class RosterChannelManager implements ViewerListener
{
    /**
     * Used when channels only need opening and nothing should happen afterwards.
     */
    private static final ChannelCallback NO_OP_CALLBACK = new ChannelCallback()
    {
        @Override
        public void accept(final String from, final ChatOutbox listener)
        {

        }
    };

    private final ChatConnection connection;
    /**
     * Holds remote addresses with their conversations and per-address flags; every flow here
     * shares it, and onEnd clears it.
     */
    private final ChatChannelTracker channelTracker;
    /**
     * Raw list of ChannelListener objects, including pending one-shot listeners. It is not
     * synchronized, so changes assume the event thread that the notify methods check for.
     */
    private final List listeners = Lists.newLinkedList();

    public RosterChannelManager(final ChatConnection connection, final RosterModel roster)
    {
        this.connection = connection;
        this.channelTracker = new AddressedMessageRouter(createMessageListener());
        this.connection.addChatConnectionListener(createChannelListener());
        roster.addListener(createRosterListener());
    }

    @Override
    public void openConversation(final RosterContact item)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Once all of the contact's channels exist, listeners get channelDisconnected with its
        // bare address.
        sendToChattableJids(item, new ChannelCallback()
        {
            @Override
            public void accept(final String from, final ChatOutbox listener)
            {
                notifyDisconnected(RosterChannelManager.this, from);
            }
        });
    }

    @Override
    public void inviteToConversation(final RosterContact item, final MessageSource itemState)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        sendToChattableJids(item, new ChannelCallback()
        {
            @Override
            public void accept(final String from, final ChatOutbox listener)
            {
                // The invitation goes to the contact's outbox before the same channelDisconnected
                // notice.
                listener.onInvitation(itemState);
                notifyDisconnected(RosterChannelManager.this, from);
            }
        });
    }

    @Override
    public void addChannelListener(final ChannelListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeChannelListener(final ChannelListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onStart()
    {
        channelTracker.refresh();
    }

    @Override
    public void onEnd()
    {
        // Clearing the listeners also drops the one-shot listeners of sends still waiting, so
        // those callbacks never run.
        channelTracker.clear();
        listeners.clear();
    }

    private void dispatchChannel(final Jid from, final ChatOutbox listener)
    {
        notifyChannelListeners(from, listener);
    }

    private RosterListener createRosterListener()
    {
        return new RosterListenerAdapter()
        {
            @Override
            public void presenceChanged(final Jid from, final RosterContact contact)
            {
                handlePresenceOf(RosterChannelManager.this, from, contact);
            }

            @Override
            public void entryChanged(final RosterContact contact)
            {
                handleRosterChange(RosterChannelManager.this, contact);
            }
        };
    }

    private void handlePresence(final Jid remoteJid, final RosterContact contact)
    {
        // Only contacts with a tracked bare address are acted on, while roster listeners hear of
        // every change regardless.
        if (channelTracker.hasKey(remoteJid.getBareAddress()))
        {
            if (PresenceStatus.isOnline(contact.getComputedRosterPresence()))
            {
                activateChannel(remoteJid, contact);
            }
            else if (PresenceStatus.isOffline(contact.getComputedRosterPresence()))
            {
                deactivateChannel(remoteJid);
            }
        }

        onRosterUpdate(contact);
    }

    private void activateChannel(final Jid remoteJid, final RosterContact contact)
    {
        channelTracker.setFlag(remoteJid, true);
        // Opens channels for any of the contact's addresses not yet tracked, with nothing to do
        // afterwards.
        sendToChattableJids(contact, NO_OP_CALLBACK);
    }

    private void deactivateChannel(final Jid remoteJid)
    {
        final Jid bareJid = new Jid(remoteJid.getBareAddress());
        // A bare address has no resource to close, so only full addresses are deactivated.
        if (bareJid.equals(remoteJid))
        {
            return;
        }

        channelTracker.setFlag(remoteJid, false);

        // The log calls this case no more online channels, and a chat with the bare address is
        // then started as a fallback.
        if (channelTracker.indexOf(remoteJid.getBareAddress()) == 0
                && !channelTracker.contains(bareJid))
        {
            DebugManager.getDefault().printDebug(
                                                 "No more online channels. Requesting fallback channel with "
                                                         + bareJid);
            connection.startChat(bareJid);
        }
    }

    private void onRosterUpdate(final RosterContact contact)
    {
        notifyRosterEntry(contact);
    }

    private ChatConversationListener createMessageListener()
    {
        return new ChatEventAdapter()
        {
            @Override
            public void onMessageReceived(final Message message)
            {
                // only accept a message if it has a body
                if (message.getBody() != null && !message.getBody().trim().isEmpty())
                {
                    // A message with non-blank text makes listeners receive channelRemoved with
                    // the sender's bare address.
                    handleChannelRemoved(RosterChannelManager.this, new Jid(message
                            .getFrom()));
                }
            }
        };
    }

    private List getListenersCopy()
    {
        // Iterating a snapshot lets a one-shot listener remove itself, or add the next one, while
        // the loop runs. A listener added during dispatch is first called on the next event.
        return ImmutableList.copyOf(listeners);
    }

    private void onChannelEvent(final ChatConversation conversation)
    {
        final Jid from = conversation.getRoster().getJidObject();
        // The channel is recorded and flagged before the announcement, so a waiting listener that
        // continues the chain sees this address as tracked.
        channelTracker.attach(from, conversation);
        channelTracker.setFlag(from, true);
        // The outbox is looked up by bare address, the same key deliverToChannel uses.
        dispatchChannel(from, channelTracker.lookupItem(from.getBareAddress()));
    }

    private void notifyChannelListeners(final Jid from, final ChatOutbox listener)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        for (final ChannelListener l : (List<ChannelListener>) getListenersCopy())
        {
            // Listeners get the bare address, which is what the one-shot listener compares
            // against.
            l.channelAvailable(from.getBareAddress(), listener);
        }
    }

    private void notifyListenersDisconnected(final String from)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        for (final ChannelListener l : (List<ChannelListener>) getListenersCopy())
        {
            l.channelDisconnected(from);
        }
    }

    private void notifyListenersRemoved(final Jid bareAddress)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        for (final ChannelListener l : (List<ChannelListener>) getListenersCopy())
        {
            l.channelRemoved(bareAddress.getBareAddress());
        }
    }

    private void notifyRosterEntry(final RosterContact contact)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        for (final ChannelListener l : (List<ChannelListener>) getListenersCopy())
        {
            l.rosterEntryChanged(contact);
        }
    }

    private void sendToChattableJids(final RosterContact item, final ChannelCallback callback)
    {
        if (item == null)
        {
            throw new IllegalArgumentException("Roster entry cannot be null");
        }

        final List toSend = item.getChattableJids();
        final LinkedList remaining = Lists.newLinkedList();

        // Keeps the addresses that have no tracked channel; for addresses r1 and r2 with r1
        // tracked, only r2 is opened before the callback runs.
        for (final Iterator it = toSend.iterator(); it.hasNext();)
        {
            final Jid jid = (Jid) it.next();
            if (!channelTracker.contains(jid))
            {
                remaining.add(jid);
            }
        }

        if (remaining.isEmpty())
        {
            deliverToChannel(item.getBareAddress(), callback);
        }
        else
        {
            sendToNextJid(remaining, item.getBareAddress(), callback);
        }
    }

    private void sendToNextJid(final LinkedList list, final String bareAddress, final ChannelCallback callback)
    {
        if (list.isEmpty())
        {
            throw new IllegalArgumentException(
                    "List must contain at least one jid that requires a channel");
        }
        Jid next = null;
        final int size = list.size();
        // Pops from the front until it reaches an address that is still untracked, dropping
        // addresses tracked since they were queued.
        for (int i = 0; i < size; ++i)
        {
            next = (Jid) list.remove();
            if (!channelTracker.contains(next))
            {
                break;
            }
        }

        if (next == null)
        {
            return;
        }

        // Registered before startChat, so the listener is already in place whenever the channel is
        // reported.
        addChannelListener(new ChannelResponseListener()
        {
            @Override
            public void channelAvailable(final String from, final ChatOutbox listener)
            {
                // A channel for a different contact is ignored; the listener keeps waiting.
                if (!bareAddress.equals(from))
                {
                    return;
                }
                // Removes itself so it handles exactly one matching channelAvailable.
                removeChannelListener(this);
                // An emptied list means every address is open, so the callback runs; otherwise the
                // chain continues.
                if (list.isEmpty())
                {
                    deliver(RosterChannelManager.this, bareAddress, callback);
                }
                else
                {
                    sendNext(RosterChannelManager.this, list, bareAddress, callback);
                }
            }
        });

        connection.startChat(next);
    }

    private void deliverToChannel(final String fromAddress, final ChannelCallback callback)
    {
        final ChatOutbox listener = channelTracker.lookupItem(fromAddress);
        // By this point the bare address should have an outbox, so a missing one breaks that
        // invariant and throws.
        if (listener == null)
        {
            throw new IllegalStateException(
                    "Conversation channel should exist since the channel exists for "
                            + fromAddress);
        }

        callback.accept(fromAddress, listener);
    }

    private ChannelEventListener createChannelListener()
    {
        return new ChannelEventAdapter()
        {
            @Override
            public void onChatEvent(final ChatConversation conversation)
            {
                handleChannelEvent(RosterChannelManager.this, conversation);
            }
        };
    }

    /**
     * These static bridges let the anonymous listeners call private methods on a given manager.
     */
    public static void notifyDisconnected(final RosterChannelManager manager, final String from)
    {
        manager.notifyListenersDisconnected(from);
    }

    public static void handlePresenceOf(final RosterChannelManager manager,
                                        final Jid remoteJid, final RosterContact contact)
    {
        manager.handlePresence(remoteJid, contact);
    }

    public static void handleRosterChange(final RosterChannelManager manager, final RosterContact contact)
    {
        manager.onRosterUpdate(contact);
    }

    public static void handleChannelRemoved(final RosterChannelManager manager, final Jid bareAddress)
    {
        manager.notifyListenersRemoved(bareAddress);
    }

    public static void sendNext(final RosterChannelManager manager, final LinkedList list, final String bareAddress,
            final ChannelCallback callback)
    {
        manager.sendToNextJid(list, bareAddress, callback);
    }

    public static void deliver(final RosterChannelManager manager, final String bareAddress,
            final ChannelCallback callback)
    {
        manager.deliverToChannel(bareAddress, callback);
    }

    public static void handleChannelEvent(final RosterChannelManager manager,
                                          final ChatConversation conversation)
    {
        manager.onChannelEvent(conversation);
    }
}
