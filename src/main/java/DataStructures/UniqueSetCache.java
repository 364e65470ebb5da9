package DataStructures;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Stores a bunch of sets of items. The items of a given set can be retrieved by passing in any object in the set.
 * The items must have a valid equals and hashcode implementation.
 * <p/>
 * This class is one way. You can query the cache with parameters, but you can't iterate over all the keys.
 * You may wrap this in a class to manage iterating over the keys.
 *
 */
public class UniqueSetCache
{
    /** the set of items */
    private final Multimap mItems = LinkedHashMultimap.create();
    private final String mCacheName;



    public UniqueSetCache(String cachName)
    {
        mCacheName = cachName;
    }



    /**
     * Stores the given items set into the cache.
     * If the cache already contains any of the passed in items, the entire item set will be replaced by the new one.
     *
     * @param items immutable set of non null objects. Cannot be empty.
     */
    public void add(Set items)
    {
        trace("Adding: " + items);
        // Drops every old set sharing an item first; otherwise the multimap would merge old and
        // new members under the shared keys.
        remove(items);
        for (Object item : items)
        {
            // Every member becomes a key for the whole set, e.g. adding {a, b} maps a to {a, b}
            // and b to {a, b}.
            mItems.putAll(item, items);
        }
    }



    /**
     * Removes from the cache every set that contains any of the given items.
     * @param results the items whose sets have to be removed.
     */
    public void remove(Iterable results)
    {
        for (Object studyResult : results)
        {
            // get returns a copy, so removing keys in the inner loop does not disturb iteration
            // over the set.
            Set set = get(studyResult);
            if (set != null)
            {
                trace("Removing: " + set);
                for (Object object : set)
                {
                    // Removes every member's key, so the rest of that set no longer resolves
                    // either.
                    mItems.removeAll(object);
                }
            }
        }
    }



    /**
     * Retrieves the set of object that matches the given item.
     * To remove items and replace with a different item associated with other items, call remove() on the parameters.
     *
     * @param item cannot be null
     * @return the set of items which has the given item. Returns null if no item matches the parameter.
     */
    public Set get(Object item)
    {
        trace("Querying cache with: " + item);
        Collection items = mItems.get(item);
        trace("Query Result: " + items);
        // An unknown key yields an empty collection, which becomes null here; the copy keeps
        // callers from changing the cache.
        return (items != null) && !items.isEmpty() ? ImmutableSet.copyOf(items) : null;
    }



    /**
     * @param key the key to check
     * @return true if the given item is in a valid set of items in the cache, false if not.
     */
    public boolean containsKey(Object key)
    {
        return mItems.containsKey(key);
    }



    /**
     * @param keys related to a single set to try to find
     * @return true if any of the given items is in a single valid set of items.
     */
    public boolean containsAnyKey(Collection keys)
    {
        return CollectionUtils.containsAny(mItems.keySet(), keys);
    }



    /**
     * @param values listing of values to check
     * @return true if the set of items currently in the cache, match the set of given items exactly.
     */
    public boolean containsValue(Set values)
    {
        Preconditions.checkNotNull(values);
        Preconditions.checkArgument(!values.isEmpty(), "calling containsValue with an empty set not allowed");

        // Only the set stored under the first element that values iterates to is compared.
        return CollectionUtils.isEqualCollection(values, mItems.get(values.iterator().next()));
    }



    private void trace(String msg)
    {
        DebugManager.getDefault().printTrace("<" + mCacheName + ">" + " " + msg);
    }



    public int size()
    {
        // Counts keys, i.e. items, not sets: {a, b} and {c} give 3.
        return mItems.asMap().size();
    }
}
