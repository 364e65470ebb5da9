package DataStructures;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A thread-safe map whose entries expire a fixed time after they were added.
 */
public class GenericCache
{
    private static class Entry
    {
        final Object value;
        final long expiry;

        Entry(Object value, long expiry)
        {
            this.value = value;
            this.expiry = expiry;
        }
    }

    private final long mTimeoutMillis;
    private final Map<Object, Entry> mEntries = new HashMap<Object, Entry>();

    /**
     * @param timeoutMillis How long an entry stays after it was added
     */
    public GenericCache(long timeoutMillis)
    {
        mTimeoutMillis = timeoutMillis;
    }

    /** Adds the value, replacing any entry under the key. */
    public synchronized void add(Object key, Object value)
    {
        // Replacing an entry restarts its expiry from now.
        mEntries.put(key, new Entry(value, System.currentTimeMillis() + mTimeoutMillis));
    }

    /**
     * Adds the value unless an unexpired entry is held under the key.
     * @return The value held under the key afterwards: the earlier one, or the given one.
     */
    public synchronized Object addConditional(Object key, Object value)
    {
        // get drops expired entries first, so an expired value counts as absent and is replaced. A
        // stored null value also reads as absent and is overwritten.
        Object held = get(key);
        if (held != null)
        {
            return held;
        }
        add(key, value);
        return value;
    }

    /** @return The value under the key, or null if there is none or it has expired. */
    public synchronized Object get(Object key)
    {
        // Every get sweeps all entries, so its cost grows with the size of the map. Only get runs
        // the sweep; remove and clear do not.
        removeExpired();
        Entry entry = mEntries.get(key);
        return entry == null ? null : entry.value;
    }

    public synchronized Object remove(Object key)
    {
        Entry entry = mEntries.remove(key);
        return entry == null ? null : entry.value;
    }

    public synchronized void clear()
    {
        mEntries.clear();
    }

    private void removeExpired()
    {
        long now = System.currentTimeMillis();
        for (Iterator<Entry> it = mEntries.values().iterator(); it.hasNext();)
        {
            // An entry expires at its expiry time itself. With a timeout of zero or less, get
            // never finds a value.
            if (it.next().expiry <= now)
            {
                it.remove();
            }
        }
    }
}
