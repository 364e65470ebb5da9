/*
 * Caches roster entries keyed by bare address, filling them lazily from a RosterManager and
 * keeping them current through an anonymous RosterSessionListener. Each callback changes the cache
 * through a private method reached via the static ...For bridges, then fans the result out to
 * registered RosterListeners over a copy of the listener list. Public reads hand out new
 * RosterEntryImpl objects built from the cached ones, while notifications pass the cached entries
 * themselves. Listener registration, refresh, the filtering queries, getObject and every callback
 * first call ensureEventDispatcherThread; the map and list themselves are not synchronized.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.viewer.im.model.RosterEntryImpl;
import com.syrobex.viewer.im.model.RosterEntryMetadata;
import com.syrobex.viewer.im.model.RosterPresence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Presence;

public class RosterModel
    implements GenericModel, ObjectLookup
{
    private final RosterManager rosterSource;
    /**
     * Maps bare address to RosterEntryImpl. Only loadEntry, removeEntry and clearEntries write it,
     * so each stored key has passed the bare-address check.
     */
    private final Map entries = Maps.newHashMap();
    private final List listeners = new ArrayList();
    /**
     * Kept so refresh can pass the same instance to addContact and removeContact.
     */
    private final RosterSessionListener updateHandler;

    public RosterModel(RosterManager rosterSource)
    {
        this.rosterSource = rosterSource;
        updateHandler = createUpdateHandler();
        // Handed to the source through removeContact, the same call refresh(true) makes after
        // addContact.
        this.rosterSource.removeContact(updateHandler);
    }

    public void addListener(RosterListener listener)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        listeners.add(listener);
    }

    public void removeListener(RosterListener listener)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        listeners.remove(listener);
    }

    /**
     * Detaches the update handler from the source (addContact). When resetUpdateHandler is true, it
     * is attached again straight away (removeContact), so it hears of every entry anew.
     */
    public void refresh(boolean resetUpdateHandler)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        rosterSource.addContact(updateHandler);
        if(resetUpdateHandler)
            rosterSource.removeContact(updateHandler);
    }

    public void clearEntries()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Drops the cache without telling listeners. Later callbacks and presence updates rebuild
        // entries through loadEntry.
        entries.clear();
    }

    public ImmutableList getAllEntries()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        return filterEntries(RosterEntryImpl.isRostered);
    }

    public ImmutableList getActiveEntries()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        return filterEntries(Predicates.and(RosterEntryImpl.isOnline, RosterEntryImpl.isSubscribed));
    }

    /**
     * Result order follows HashMap iteration, not insertion. Each matching entry is returned as a
     * new RosterEntryImpl built from the cached one, and an empty cache gives an empty list.
     */
    public ImmutableList filterEntries(Predicate predicate)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        com.google.common.collect.ImmutableList.Builder builder = com.google.common.collect.ImmutableList.builder();
        for(Iterator iterator = entries.values().iterator(); iterator.hasNext();)
        {
            RosterEntryImpl rosterEntry = (RosterEntryImpl)iterator.next();
            if(predicate.apply(rosterEntry))
                builder.add(new RosterEntryImpl(rosterEntry));
        }

        return builder.build();
    }

    @Override
    public RosterContact getObject(String id)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        RosterEntryImpl rosterEntry = findEntry(id);
        return rosterEntry != null ? new RosterEntryImpl(rosterEntry) : null;
    }

    /**
     * Only the subscription predicate is tested, not online presence as in getActiveEntries. An
     * uncached address gives false without consulting the source.
     */
    public boolean isActiveContact(String bareAddress)
    {
        if(!XmppAddressUtils.isBareAddress(bareAddress))
            throw new IllegalArgumentException((new StringBuilder()).append("Expected bare address. Got: ").append(bareAddress).toString());
        if(!hasEntry(bareAddress))
            return false;
        RosterEntryImpl rosterEntry = (RosterEntryImpl)entries.get(bareAddress);
        return RosterEntryImpl.isSubscribed.apply(rosterEntry);
    }

    private RosterSessionListener createUpdateHandler()
    {
        return new RosterSessionListener() {

            // loadEntry returns the cached entry when one exists, so addresses already known are
            // also reported through entriesAdded.
            @Override
            public void onRosterUpdated(Collection bareJids)
            {
                EventQueueUtilities.ensureEventDispatcherThread();
                List addedEntries = Lists.newArrayList();
                for(Iterator iterator = bareJids.iterator(); iterator.hasNext();)
                {
                    String bareJid = (String)iterator.next();
                    RosterEntryImpl rosterEntry = RosterModel.loadEntryFor(RosterModel.this, bareJid);
                    if(rosterEntry != null)
                        addedEntries.add(rosterEntry);
                }

                RosterModel.notifyAddedFor(RosterModel.this, addedEntries);
            }

            // Only addresses that were cached produce a removed entry. The list goes out through
            // notifyUpdated, which calls entriesRemoved on each listener.
            @Override
            public void onRosterDeleted(Collection bareJids)
            {
                EventQueueUtilities.ensureEventDispatcherThread();
                List deletedEntries = Lists.newArrayList();
                for(Iterator iterator = bareJids.iterator(); iterator.hasNext();)
                {
                    String bareJid = (String)iterator.next();
                    RosterContact deletedEntry = RosterModel.removeEntryFor(RosterModel.this, bareJid);
                    if(deletedEntry != null)
                        deletedEntries.add(deletedEntry);
                }

                RosterModel.notifyUpdatedFor(RosterModel.this, deletedEntries);
            }

            // refreshEntry loads uncached addresses and updates the name, group and subscription
            // of cached ones. The list goes out through notifyRemoved, which calls entriesChanged.
            @Override
            public void onRosterChanged(Collection bareJids)
            {
                EventQueueUtilities.ensureEventDispatcherThread();
                List removedEntries = Lists.newArrayList();
                for(Iterator iterator = bareJids.iterator(); iterator.hasNext();)
                {
                    String bareJid = (String)iterator.next();
                    RosterContact removedEntry = RosterModel.refreshEntryFor(RosterModel.this, bareJid);
                    if(removedEntry != null)
                        removedEntries.add(removedEntry);
                }

                RosterModel.notifyRemovedFor(RosterModel.this, removedEntries);
            }

            // Listeners get the full sender Jid and the cached entry itself, which updatePresence
            // creates if the address was unknown.
            @Override
            public void onPresenceChanged(Presence presence)
            {
                EventQueueUtilities.ensureEventDispatcherThread();
                RosterContact rosterEntry = RosterModel.updatePresenceFor(RosterModel.this, presence);
                notifyPresenceChanged(new Jid(presence.getFrom()), rosterEntry);
            }

            // Each ContactRecord becomes metadata applied to its cached entry. Listeners hear one
            // entryChanged per record rather than a batch.
            @Override
            public void onRosterAdded(List entries)
            {
                EventQueueUtilities.ensureEventDispatcherThread();
                for(Iterator iterator = entries.iterator(); iterator.hasNext();)
                {
                    ContactRecord entry = (ContactRecord)iterator.next();
                    com.syrobex.viewer.im.model.RosterEntryMetadata metadata = RosterEntryMetadata.toMetadata(entry);
                    RosterContact rosterEntry = RosterModel.applyMetadataFor(RosterModel.this, metadata);
                    notifyEntryChanged(rosterEntry);
                }

            }

        }
;
    }

    /**
     * Throws IllegalArgumentException for a non-bare address. If the source has no such user, the
     * entry holds only the address, so presence from a contact outside the roster still gets
     * cached. Either way the new entry is stored before it is returned.
     */
    private RosterEntryImpl loadEntry(String bareJid)
    {
        if(!XmppAddressUtils.isBareAddress(bareJid))
            throw new IllegalArgumentException((new StringBuilder()).append("Expected bare address. Got: ").append(bareJid).toString());
        if(hasEntry(bareJid))
            return findEntry(bareJid);
        RosterEntryImpl rosterEntry;
        RosterEntry user = rosterSource.findRosterEntry(bareJid);
        rosterEntry = user == null ? createEmptyEntry(bareJid) : createEntry(user);
        entries.put(bareJid, rosterEntry);
        return rosterEntry;
    }

    /**
     * Loads the entry if needed, then changes the cached object in place.
     */
    private RosterContact applyMetadata(com.syrobex.viewer.im.model.RosterEntryMetadata metadata)
    {
        if(!hasEntry(metadata.getBareAddress()))
            loadEntry(metadata.getBareAddress());
        RosterEntryImpl rosterEntry = findEntry(metadata.getBareAddress());
        rosterEntry.updateMetadata(metadata);
        return rosterEntry;
    }

    /**
     * Reduces the argument with extractBareAddress first, so a full JID is accepted here, whereas
     * findEntry and loadEntry throw for one.
     */
    private RosterContact removeEntry(String bareJid)
    {
        RosterContact rosterEntry = (RosterContact)entries.remove(XmppAddressUtils.extractBareAddress(bareJid));
        return rosterEntry;
    }

    /**
     * Changes only the given entry; neither the cache nor the listeners are involved.
     */
    public void clearPresence(RosterEntryImpl rosterEntry)
    {
        rosterEntry.clearPresence();
    }

    /**
     * Presence is stored against the full sender Jid inside the entry for its bare address.
     */
    private RosterContact updatePresence(Presence presence)
    {
        Jid jid = new Jid(presence.getFrom());
        RosterEntryImpl rosterEntry = findEntry(jid.getBareAddress());
        if(rosterEntry == null)
            rosterEntry = loadEntry(jid.getBareAddress());
        rosterEntry.updateJidPresence(jid, new RosterPresence(presence));
        return rosterEntry;
    }

    /**
     * An entry that is cached but no longer found in the source is returned unchanged rather than
     * removed; removal happens only in removeEntry and clearEntries.
     */
    private RosterContact refreshEntry(String bareJid)
    {
        if(!XmppAddressUtils.isBareAddress(bareJid))
            throw new IllegalArgumentException((new StringBuilder()).append("Expected bare address. Got: ").append(bareJid).toString());
        if(!hasEntry(bareJid))
            return loadEntry(bareJid);
        RosterEntry entry = rosterSource.findRosterEntry(bareJid);
        RosterEntryImpl rosterEntry = findEntry(bareJid);
        if(entry != null)
        {
            rosterEntry.setFullName(entry.getName());
            rosterEntry.setGroup(getGroupName(entry));
            rosterEntry.setSubscriptionType(entry.getType());
        }
        return rosterEntry;
    }

    private void notifyAdded(List entries)
    {
        RosterListener rosterListener;
        // The for loop's update clause makes the call after each assignment. Iterating a copy lets
        // a listener add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for(Iterator iterator = Lists.newArrayList(listeners).iterator(); iterator.hasNext(); rosterListener.entriesAdded(entries))
            rosterListener = (RosterListener)iterator.next();

    }

    private void notifyRemoved(List contacts)
    {
        RosterListener rosterListener;
        // Reaches listeners through entriesChanged.
        for(Iterator iterator = Lists.newArrayList(listeners).iterator(); iterator.hasNext(); rosterListener.entriesChanged(contacts))
            rosterListener = (RosterListener)iterator.next();

    }

    private void notifyUpdated(List contacts)
    {
        RosterListener rosterListener;
        // Reaches listeners through entriesRemoved.
        for(Iterator iterator = Lists.newArrayList(listeners).iterator(); iterator.hasNext(); rosterListener.entriesRemoved(contacts))
            rosterListener = (RosterListener)iterator.next();

    }

    public void notifyPresenceChanged(Jid jid, RosterContact rosterEntry)
    {
        RosterListener rosterListener;
        for(Iterator iterator = Lists.newArrayList(listeners).iterator(); iterator.hasNext(); rosterListener.presenceChanged(jid, rosterEntry))
            rosterListener = (RosterListener)iterator.next();

    }

    public void notifyEntryChanged(RosterContact entry)
    {
        RosterListener rosterListener;
        for(Iterator iterator = Lists.newArrayList(listeners).iterator(); iterator.hasNext(); rosterListener.entryChanged(entry))
            rosterListener = (RosterListener)iterator.next();

    }

    private boolean hasEntry(String bareAddress)
    {
        return entries.containsKey(bareAddress);
    }

    private RosterEntryImpl findEntry(String bareAddress)
    {
        if(!XmppAddressUtils.isBareAddress(bareAddress))
            throw new IllegalArgumentException((new StringBuilder()).append("Expected bare address argument. got: ").append(bareAddress).toString());
        return (RosterEntryImpl)entries.get(bareAddress);
    }

    private static RosterEntryImpl createEntry(RosterEntry entry)
    {
        RosterEntryImpl rosterEntry = new RosterEntryImpl(XmppAddressUtils.extractBareAddress(entry.getUser()));
        rosterEntry.setFullName(entry.getName());
        rosterEntry.setSubscriptionType(entry.getType());
        rosterEntry.setGroup(getGroupName(entry));
        return rosterEntry;
    }

    private static RosterEntryImpl createEmptyEntry(String bareJid)
    {
        return new RosterEntryImpl(XmppAddressUtils.extractBareAddress(bareJid));
    }

    /**
     * Only the first group in the collection's iteration order is used, and an entry without
     * groups gets a null group.
     */
    private static String getGroupName(RosterEntry entry)
    {
        Collection groups = entry.getGroups();
        for(Iterator iterator = groups.iterator(); iterator.hasNext();)
        {
            RosterGroup group = (RosterGroup)iterator.next();
            return group.getName();
        }

        return null;
    }

    /**
     * The update handler calls the private cache and notify methods through these static bridges.
     */
    public static RosterEntryImpl loadEntryFor(RosterModel model, String bareJid)
    {
        return model.loadEntry(bareJid);
    }

    public static void notifyAddedFor(RosterModel model, List contacts)
    {
        model.notifyAdded(contacts);
    }

    public static RosterContact removeEntryFor(RosterModel model, String bareJid)
    {
        return model.removeEntry(bareJid);
    }

    public static void notifyUpdatedFor(RosterModel model, List contacts)
    {
        model.notifyUpdated(contacts);
    }

    public static RosterContact refreshEntryFor(RosterModel model, String bareJid)
    {
        return model.refreshEntry(bareJid);
    }

    public static void notifyRemovedFor(RosterModel model, List contacts)
    {
        model.notifyRemoved(contacts);
    }

    public static RosterContact updatePresenceFor(RosterModel model, Presence presence)
    {
        return model.updatePresence(presence);
    }

    public static RosterContact applyMetadataFor(RosterModel model, com.syrobex.viewer.im.model.RosterEntryMetadata metadata)
    {
        return model.applyMetadata(metadata);
    }

}
