/*
 * Keeps cached items in a hash map keyed by the result of an id-extracting function, so adding an
 * item whose key is already present replaces the stored one. Each mutation changes the map while
 * holding this object's lock and, inside that same lock, hands a listener callback to the callback
 * invoker instead of calling the listener directly. Readers get a fresh set copied from the map
 * values. At most one real listener may be registered, and callbacks read it when they run.
 */
package com.syrobex.lib.desktoputilities.persistence.cache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.Map;
import java.util.Set;

/**
 * A synchronized cache so that client components can take advantage of it
 * by using a cached copy if it's available instead of making a costly service call.
 * Listener callbacks are dispatched through the callback invoker.
 */
public final class SynchronizedCache implements Cache {

    /**
     * Maps each extracted id to the latest item stored under it; it is only touched while holding
     * this object's lock.
     */
    private final Map mCache = Maps.newHashMap();

    /**
     * Turns an item into its map key; with the identity function from the no-argument constructor
     * an item is its own key, so equal items share one entry.
     */
    private final Function mIdExtractor;

    private CacheListener mListener = CacheListener.NULL_CACHE_LISTENER;

    private Invoker mCallbackInvoker = Invoker.EVENT_THREAD_INVOKER;

    public SynchronizedCache() {
        this(Functions.<Object>identity());
    }

    private SynchronizedCache(final Function idExtractor) {
        mIdExtractor = idExtractor;
    }

    @VisibleForTesting
    public SynchronizedCache(final Function idExtractor, final Invoker callbackInvoker) {
        mIdExtractor = idExtractor;
        mCallbackInvoker = callbackInvoker;
    }

    /* (non-Javadoc)
     * @see com.syrobex.lib.desktoputilities.persistence.cache.Cache#getValues()
     */
    @Override
    public synchronized final Set getValues() {
        // Copies the values so callers can iterate or change the result without holding the lock
        // or altering the cache.
        return Sets.newHashSet(mCache.values());
    }

    /* (non-Javadoc)
     * @see com.syrobex.lib.desktoputilities.persistence.cache.Cache#setValues(java.util.Set)
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void setValues(final Set items) {
        // Rejects a set containing null before anything changes, so a bad argument leaves the old
        // contents intact.
        Preconditions.checkArgument(!items.contains(null), "Cannot add a null item to a cache");

        // Keys are computed outside the lock; if two items share an id, the one met later in the
        // set's iteration order wins, so a set of two items with equal ids leaves one entry.
        Map newItemMap = Maps.newHashMap();

        for (Object item : items) {
            newItemMap.put(mIdExtractor.apply(item), item);
        }

        synchronized (this) {
            printDebug("setting items: " + items);

            // Clear and refill happen under one lock, so getValues never sees a half-replaced
            // cache, and one contentReplaced event is fired instead of per-item events.
            mCache.clear();
            mCache.putAll(newItemMap);

            fireContentReplaced();
        }
    }

    /* (non-Javadoc)
     * @see com.syrobex.lib.desktoputilities.persistence.cache.Cache#deleteItem(java.lang.Object)
     */
    @Override
    public final void deleteItem(final Object item) {
        Preconditions.checkArgument(item != null, "Cannot delete a null item from the cache");

        // Only the argument's key matters: the listener receives the stored item that was removed,
        // which may be a different object with the same id.
        Object key = mIdExtractor.apply(item);

        synchronized (this) {
            Object priorItem = mCache.remove(key);
            // Deleting an id that is not cached changes nothing and fires no event.
            if (priorItem != null) {
                fireItemDeleted(priorItem);

                printDebug("deleted item: " + item);
            }
        }
    }


    /* (non-Javadoc)
     * @see com.syrobex.lib.desktoputilities.persistence.cache.Cache#addItem(java.lang.Object)
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void addItem(final Object item) {
        Preconditions.checkArgument(item != null, "Cannot add a null item to the cache");

        Object key = mIdExtractor.apply(item);

        synchronized (this) {
            // Removing first yields the previous item for this key; a non-null result makes the
            // call an update, otherwise an add.
            Object priorItem = mCache.remove(key);
            mCache.put(key, item);

            if (priorItem != null) {
                printDebug("updated item: " + item);
                fireItemUpdated(priorItem, item);
            } else {
                printDebug("added item: " + item);
                fireItemAdded(item);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.syrobex.lib.desktoputilities.persistence.cache.Cache#setCacheListener(com.syrobex.lib.desktoputilities.persistence.cache.CacheListener)
     */
    @Override
    public synchronized void setCacheListener(final CacheListener listener) {
        // Only the no-op listener can be replaced, so registering a second real listener throws.
        if (mListener != CacheListener.NULL_CACHE_LISTENER) {
            throw new IllegalStateException("Listener already set.");
        }

        mListener = listener;
    }

    /**
     * The runnable reads mListener when it runs, not when the event is fired, so it reaches
     * whichever listener is registered at that moment.
     */
    private void fireItemAdded(final Object item) {
        fireCallBackLater(new Runnable() {
            @Override
            public void run() {
                mListener.itemAdded(item);
            }
        });
    }

    private void fireItemUpdated(final Object priorItem, final Object item) {
        fireCallBackLater(new Runnable() {
            @Override
            public void run() {
                mListener.itemUpdated(priorItem, item);
            }
        });
    }

    private void fireItemDeleted(final Object priorItem) {
        fireCallBackLater(new Runnable() {
            @Override
            public void run() {
                mListener.itemDeleted(priorItem);
            }
        });
    }

    private void fireContentReplaced() {
        fireCallBackLater(new Runnable() {
            @Override
            public void run() {
                mListener.contentReplaced();
            }
        });
    }

    /**
     * Every fire method goes through here, so the invoker decides how and where all listener
     * callbacks run.
     */
    private void fireCallBackLater(final Runnable event) {
        mCallbackInvoker.invoke(event);
    }

    private static void printDebug(final String msg) {
        DebugUtilities.printDebug(SynchronizedCache.class.getSimpleName() + ": " + msg);
    }

    /**
     * Builds a cache with a custom id extractor while keeping the default event-thread invoker.
     */
    public static SynchronizedCache createCache(final Function idExtractor) {
        return new SynchronizedCache(idExtractor);
    }
}
