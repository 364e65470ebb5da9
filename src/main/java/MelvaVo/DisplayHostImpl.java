/*
 * Holds one modality's protocol library in three in-memory stores (protocols, steps and views) and
 * hands them out as the primary, secondary and overlay settings. Only the protocol store is backed
 * by preferences: at construction it reads every readable item from the modality's node, and after
 * that it writes each save, update or delete to that node before changing its own map and telling
 * listeners. Every store keys items by UUID, keeps public marks and rule flags beside them, and
 * tracks the changed keys for the cache-style methods.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.preferences.persistence.DefaultPreferenceDataSerializer;
import com.syrobex.preferences.persistence.PersistanceUtilities;
import com.syrobex.preferences.persistence.PersistentPreferenceItemId;
import com.syrobex.preferences.persistence.PreferenceItemSerializer;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncResult;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;
import com.syrobex.viewer.layout.protocol.mammography.serialize.SequenceProtocolApplicationProfile1;
import com.syrobex.viewer.layout.protocol.persistence.ProtocolItemRepositoryEvent;
import com.syrobex.viewer.layout.protocol.serialization.SequenceProtocolApplicationProfile2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The protocol library of one modality in a session: its protocols (primary), steps (secondary)
 * and views (overlay), each kept in a store of the session. The protocols are the user's own,
 * those stored in the user's Layout profile below its Sequence Protocols node by the modality's
 * label, each a preference item (its Burlap form, as ProtocolTransfer writes it); a protocol
 * saved, changed or deleted in the library is written there too.
 */
public class DisplayHostImpl implements DisplayHost
{
    private final NameFormatter modality;
    private final ItemStore protocols;
    private final ItemStore steps = new ItemStore();
    private final ItemStore views = new ItemStore();

    public DisplayHostImpl(ProtocolRepository context, NameFormatter modality)
    {
        this.modality = modality;
        PreferenceNodeInterface node = AppearancePreferenceStore.getSequenceProtocolsPreferences(context.getDisplaySettings().getPreferenceNode())
                .preferenceNodeInterface(LayoutProtocolStore.getModalityLabel(modality));
        // The MG modality uses profile 1 and every other modality uses profile 2; the node is also
        // passed on its own so deleteItem can reach an item's own preference node.
        protocols = new StoredItemStore(new PreferenceItemSerializer(new DefaultPreferenceDataSerializer(modality == NameFormatter.MG ? SequenceProtocolApplicationProfile1.getInstance() : SequenceProtocolApplicationProfile2.getInstance()), node), node);
    }

    public NameFormatter getLayout()
    {
        return modality;
    }

    public ClassifierSettings getPrimary()
    {
        return protocols;
    }

    public ClassifierSettings getSecondary()
    {
        return steps;
    }

    public ClassifierSettings getOverlay()
    {
        return views;
    }

    public ViewerComponentFactory getSelection()
    {
        return new StepDefinitionDisplayFactory(steps);
    }

    /** The protocols of the modality. */
    public Collection getItems()
    {
        return protocols.getAllItems();
    }

    /**
     * The protocols of the user's Layout profile: each item is written to (or removed from) its
     * preference item as the library saves, changes or deletes it, a read item under its own id, a
     * new one under its UUID.
     */
    static class StoredItemStore extends ItemStore
    {
        private final PreferenceItemSerializer stored;
        private final PreferenceNodeInterface node;
        private final Map ids = new HashMap();

        StoredItemStore(PreferenceItemSerializer stored, PreferenceNodeInterface node)
        {
            this.stored = stored;
            this.node = node;
            // Each stored item is read once, at construction; store() adds it without marking it
            // changed and without firing any event.
            for (PersistentPreferenceItemId id : stored.getAllPrefenceNodes())
            {
                // An item that cannot be read (another protocol version) is left out, as the item repositories do
                Object protocol = stored.getPreferenceItem(id);
                if (protocol != null)
                {
                    // The cast assumes each readable item is Identified; the item is recorded
                    // under its existing id, so later writes overwrite that item instead of adding
                    // a second one.
                    ids.put(((Identified) protocol).getUuid(), id);
                    store(protocol, protocol);
                }
            }
        }

        private PersistentPreferenceItemId idOf(Identified item)
        {
            // The first time a UUID is seen, it gets an id made from its string form; that id is
            // remembered, so every later call for the same UUID returns the same id.
            if (!ids.containsKey(item.getUuid()))
            {
                ids.put(item.getUuid(), PersistanceUtilities.convertStringToId(item.getUuid().toString()));
            }
            return (PersistentPreferenceItemId) ids.get(item.getUuid());
        }

        public void saveItem(Identified item, AsyncReturn done)
        {
            // The preference write comes first and the base class then updates the map and fires
            // the event, so if the write throws, the map and listeners are left untouched.
            stored.setPreferenceItemContent(idOf(item), item);
            super.saveItem(item, done);
        }

        public void updateItem(Identified item, AsyncReturn done)
        {
            stored.setPreferenceItemContent(idOf(item), item);
            super.updateItem(item, done);
        }

        public void deleteItem(Identified item, AsyncReturn done)
        {
            stored.removePreferenceItemContent(idOf(item));
            // The Layout template's item, which the profile's cleared one leaves in view, has no
            // data segments in the profile then, so it is not read
            PreferenceItemSerializer.getPreferenceItemPreferenceNode(node, idOf(item)).put(PersistanceUtilities.NUMBER_OF_DATA_SEGMENTS, "0", null);
            super.deleteItem(item, done);
        }
    }

    /**
     * The stored items of one kind by UUID, with their rule flags and public marks; each change
     * tells the listeners and then the AsyncReturn.
     */
    static class ItemStore implements ClassifierSettings, LayoutStateChecker, PreferenceRepository
    {
        /**
         * Insertion-ordered, so getAllItems and refresh list items in the order they were first
         * stored; replacing an existing key keeps its place.
         */
        private final Map items = new LinkedHashMap();
        private final Map flags = new HashMap();
        private final Set publicItems = new HashSet();
        /**
         * Keys written through updateCached that no later store, save, evict or remove has
         * cleared; isDirty is true while this set is non-empty.
         */
        private final Set changed = new HashSet();
        private final List listeners = new ArrayList();

        /**
         * Callers may pass either an Identified item or a bare key. An Identified becomes its UUID
         * and anything else is used as given, so store(protocol, protocol) keys by
         * protocol.getUuid().
         */
        private static Object keyOf(Object k)
        {
            return k instanceof Identified ? ((Identified) k).getUuid() : k;
        }

        private void fire(Identified item, ProtocolItemRepositoryEvent event)
        {
            // Iterating over a copy lets a listener add or remove listeners during the event
            // without a ConcurrentModificationException.
            for (Object listener : new ArrayList(listeners))
            {
                ((ProtocolItemRepositoryListener) listener).onRepositoryEvent(item, event);
            }
        }

        private void put(Identified item, ProtocolItemRepositoryEvent event, AsyncReturn done)
        {
            // The map is updated and the change mark cleared before listeners run, so a listener
            // that reads the store sees the new item; the AsyncReturn hears last, with the item as
            // its result.
            items.put(item.getUuid(), item);
            changed.remove(item.getUuid());
            fire(item, event);
            done.set(AsyncResult.result(item));
        }

        public boolean isOnline()
        {
            return true;
        }

        public PreferenceRepository getRepository()
        {
            return this;
        }

        public LayoutStateChecker getLayoutChecker()
        {
            return this;
        }

        public void saveItem(Identified item, AsyncReturn done)
        {
            // This is always reported as a new private item, even when the UUID is already stored
            // or published; the stored value is simply replaced.
            put(item, ProtocolItemRepositoryEvent.NEW_PRIVATE_ITEM, done);
        }

        public void updateItem(Identified item, AsyncReturn done)
        {
            put(item, publicItems.contains(item.getUuid()) ? ProtocolItemRepositoryEvent.PUBLIC_ITEM_CHANGED
                    : ProtocolItemRepositoryEvent.PRIVATE_ITEM_CHANGED, done);
        }

        public void deleteItem(Identified item, AsyncReturn done)
        {
            items.remove(item.getUuid());
            flags.remove(item.getUuid());
            changed.remove(item.getUuid());
            // Set.remove both clears the publish mark and reports whether one existed, so a single
            // call picks the public or private delete event; a UUID that was never stored still
            // fires a private delete.
            fire(item, publicItems.remove(item.getUuid()) ? ProtocolItemRepositoryEvent.PUBLIC_ITEM_DELETED
                    : ProtocolItemRepositoryEvent.PRIVATE_ITEM_DELETED);
            done.set(AsyncResult.result(item));
        }

        public void publishItem(Identified item, AsyncReturn done)
        {
            // The mark is set before put, so the item is already public when listeners hear
            // PRIVATE_ITEM_PROMOTED.
            publicItems.add(item.getUuid());
            put(item, ProtocolItemRepositoryEvent.PRIVATE_ITEM_PROMOTED, done);
        }

        public boolean needsDuplicate(Identified item)
        {
            return publicItems.contains(item.getUuid());
        }

        /**
         * The items by access level (LibraryAccessLevel), as the library panels take them: the private
         * ones, the public ones, and the active ones (whose rule flag is not cleared, as
         * isEnabledFor reads it).
         */
        public void refresh(AsyncReturn done)
        {
            List privateItems = new ArrayList();
            List shared = new ArrayList();
            List active = new ArrayList();
            for (Object item : items.values())
            {
                Object key = keyOf(item);
                (publicItems.contains(key) ? shared : privateItems).add(item);
                // Each item goes into exactly one of private or public, and also into active
                // unless its flag is an explicit false. For example, a published item with no flag
                // lands in PUBLIC and ACTIVE, and a private item flagged false lands only in
                // PRIVATE.
                if (!Boolean.FALSE.equals(flags.get(key)))
                {
                    active.add(item);
                }
            }
            Map levels = new HashMap();
            levels.put(LibraryAccessLevel.PRIVATE, privateItems);
            levels.put(LibraryAccessLevel.PUBLIC, shared);
            levels.put(LibraryAccessLevel.ACTIVE, active);
            // The result is one map from each of the three access levels to a fresh list, so an
            // empty store gives three empty lists.
            done.set(AsyncResult.result(levels));
        }

        public void setRuleFlag(StudyViewDefinition rule, boolean flag)
        {
            // The flag is recorded before the active or inactive event fires, so listeners already
            // see the new state through isEnabledFor.
            setFlag(rule, flag);
            fire(rule, flag ? ProtocolItemRepositoryEvent.ITEM_IS_ACTIVE : ProtocolItemRepositoryEvent.ITEM_IS_INACTIVE);
        }

        public boolean isEnabledFor(KeyedSet definition)
        {
            return !Boolean.FALSE.equals(flags.get(definition.getUuid()));
        }

        public boolean contains(Identified item)
        {
            return items.containsKey(item.getUuid());
        }

        public void addRepositoryListener(ProtocolItemRepositoryListener listener)
        {
            listeners.add(listener);
        }

        public void removeRepositoryListener(ProtocolItemRepositoryListener listener)
        {
            listeners.remove(listener);
        }

        public void add(StudyViewDefinition protocol)
        {
            // No caller waits on this result, so it goes to the shared null return, but listeners
            // still hear NEW_PRIVATE_ITEM.
            put(protocol, ProtocolItemRepositoryEvent.NEW_PRIVATE_ITEM, AsyncReturn.NullAsyncReturn.NULL_INSTANCE);
        }

        public void remove(StudyViewDefinition protocol)
        {
            deleteItem(protocol, AsyncReturn.NullAsyncReturn.NULL_INSTANCE);
        }

        public Object lookup(UUID id)
        {
            return items.get(id);
        }

        public boolean isSupported(StudyContext view)
        {
            return view.isDefault();
        }

        public boolean isDefault(KeyedSet item)
        {
            return publicItems.contains(item.getUuid());
        }

        public Collection getAllItems()
        {
            return new ArrayList(items.values());
        }

        public void setFlag(Object k, boolean flag)
        {
            // An Identified key is stored under its UUID, so setFlag(item, false), setRuleFlag and
            // isEnabledFor all use the same entry.
            flags.put(keyOf(k), Boolean.valueOf(flag));
        }

        public Collection loadItems()
        {
            return getAllItems();
        }

        public Collection getPendingItems()
        {
            return getChangedItems();
        }

        public Collection getChangedItems()
        {
            // Every path that drops a key from items also drops it from changed, so each entry is
            // the current value for that key; the order follows the HashSet, not the store.
            List result = new ArrayList();
            for (Object key : changed)
            {
                result.add(items.get(key));
            }
            return result;
        }

        public Object readCached(Object k)
        {
            return items.get(keyOf(k));
        }

        public Object fetch(Object k)
        {
            return items.get(keyOf(k));
        }

        public void updateCached(Object key, Object value)
        {
            // Unlike store, this marks the key changed, so it shows in getChangedItems and isDirty
            // until store, save, evict or remove clears it.
            items.put(keyOf(key), value);
            changed.add(keyOf(key));
        }

        public void store(Object k, Object value)
        {
            items.put(keyOf(k), value);
            changed.remove(keyOf(k));
        }

        public Object load(Object k)
        {
            return items.get(keyOf(k));
        }

        public void remove(Object k)
        {
            items.remove(keyOf(k));
            changed.remove(keyOf(k));
        }

        public void evict(Object key)
        {
            changed.remove(keyOf(key));
        }

        public boolean isDirty()
        {
            return !changed.isEmpty();
        }

        public Object save(Object key)
        {
            // Nothing is written anywhere: save only clears the change mark and returns the
            // current value.
            changed.remove(keyOf(key));
            return items.get(keyOf(key));
        }

        public Object getDefault(Object key)
        {
            return items.get(keyOf(key));
        }

        public Object resolve(Object key)
        {
            return items.get(keyOf(key));
        }
    }
}
