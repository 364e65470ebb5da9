package MelvaVo;

import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;

import java.util.Collection;

/**
 * A local cache of preference items backed by an external repository. readCached, updateCached and
 * evict work on the cache alone. fetch, load, store, remove and save reach the external source and
 * may throw communication or max-attempt exceptions. setFlag records whether an item has been
 * persisted, and isDirty reports whether any changes are still pending.
 */
public interface PreferenceItemStore {

	/**
	 * Returns all locally stored items.
	 */
    public Collection getAllItems();

    /**
     * Set the persistence flag
     * @param k the item's key
     * @param flag a boolean value. True means the item has been persisted or false otherwise
     */
    public void setFlag(Object k, boolean flag);

    /**
     * load the locally stored items
     * @throws PreferenceItemRepositoryCommunicationException on error
     * @return a collection of items locally stored
     */
    public Collection loadItems() throws PreferenceItemRepositoryCommunicationException;

    /**
     * @return a collection of items which have pending changes, an empty collection if everything is synchronized
     */
    public Collection  getPendingItems();

    /**
     * @return a collection of changed items. An empty collection if no items has been changed
     */
    public Collection  getChangedItems();

    /**
     * Fetches the data with the given key <b>from the local cache</b>.
     *
     * @param k key for the data object
     * @return The data as an object <b>from the local cache</b>. Returns null if the data is not available
     */
    public Object readCached(Object k);

    /**
     * Fetches the data with the given key and caches it.
     *
     * @param k key for the data object
     * @return The data as an object. Returns null if the data is not available
     */
    public Object fetch(Object k) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException;

    /**
     * Updates the cached data
     * @param key key for the data object
     * @param value data object to be updated
     */
    public void updateCached(Object key, Object value  ) throws PersistentPreferenceItemConflictException;

    /**
     * Stores the data with the given key.
     *
     * @param k key of the data object
     * @param value data object to be stored
     */
    public void store(Object k, Object value) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException;

    /**
     * Loads the data with the given key from an external source and caches it.
     *
     * @param k key for the data object
     * @return The loaded data object or null of the data is not available
     */
    public Object load(Object k) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException;

    /**
     * Removes the data with the given key from the external source and cache.
     * @param k key for the data object
     * @throws PreferenceItemRepositoryCommunicationException on error
     * @throws MaxAttemptsReachedException if the updating can not be performed after several attempts
     */
    public void remove(Object k) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PreferenceItemRepositoryCommunicationException;

    /**
     * Remove the data for the given key from the cache.
     *
     * @param key key for the data object
     */
    public void evict(Object key);

    /**
     * @return True if the data has pending changes or <code>false</code> if everything is synchronized.
     */
    public boolean isDirty();

    /**
     * Saves the the data with the given key from the cache to an external source.
     * @param key key for the data object
     * @return data object if the data has been found or null otherwise
     */
    public Object save(Object key) throws PreferenceItemRepositoryCommunicationException;

    /**
     * Gets the default data for the given key.
     *
     * @param key key for the data object
     * @return data object if the data has been found or null otherwise
     */
    public Object getDefault(Object key);

    /**
     * Resolves the conflict for the given key.
     *
     * @param key key for the data object
     * @return data object if the data has been resolved or null otherwise
     */
    public Object resolve(Object key);

}
