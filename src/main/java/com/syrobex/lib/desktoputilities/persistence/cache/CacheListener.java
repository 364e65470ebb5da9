package com.syrobex.lib.desktoputilities.persistence.cache;

/**
 * Receives change notifications from a cache; the cache decides on which thread the calls arrive.
 */
public interface CacheListener {

    /**
     * A listener that does nothing.
     */
    CacheListener NULL_CACHE_LISTENER = new CacheListener() {

        public void contentReplaced() {}

        public void itemAdded(Object item) {}

        public void itemDeleted(Object item) {}

        public void itemUpdated(Object priorItem, Object updatedItem) {}
    };

    /**
     * Fired when the cache contents are replaced.
     */
    void contentReplaced();

    /**
     * Fired when a new object is added to the cache.
     */
    void itemAdded(Object obj);

    /**
     * Fired when an object in the cache is replaced by an updated version.
     */
    void itemUpdated(Object priorObj, Object updatedObj);

    /**
     * Fired when an object is removed from the cache.
     */
    void itemDeleted(Object obj);
}
