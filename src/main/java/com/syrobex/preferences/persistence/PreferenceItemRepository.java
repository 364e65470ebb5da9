package com.syrobex.preferences.persistence;

import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;

import java.util.Collection;

/**
 * A persistence layer that can store and retrieve an item or a set thereof, provided by an underlying implementation.
 *
 */
public interface PreferenceItemRepository<T> extends PublicItemRepository<T> {

	/**
	 * @return All of the public {@link PersistentPreferenceItem}s identifiable to the user of this Dao.
	 * This can be an attempt to communicate with the underlying persistence mechanism to get the most up to date values.
	 * @throws PreferenceItemRepositoryCommunicationException When the communication with the repository failed.
	 */
	public Collection<PersistentPreferenceItem> getPublicItems() throws PreferenceItemRepositoryCommunicationException;
	
	/**
	 * @return All of the private {@link PersistentPreferenceItem}s identifiable to the user of this Dao.
	 */
	public Collection<PersistentPreferenceItem> getPrivateItems();

	/**
	 * Creates a new private Item with the given content.
	 * @param contentItem The content item that will be stored.
	 * @return The new {@link PersistentPreferenceItem}, whose ID can be used to retrieve it.
	 * @throws PersistentPreferenceItemConflictException If the item conflicts with an existing one.
	 */
	public PersistentPreferenceItem newPrivateItem(T contentItem) throws PersistentPreferenceItemConflictException;

	/**
	 * @return A batchable public item repository. Will throw {@link UnsupportedOperationException} if not available.
	 */
	BatchablePublicItemRepository createBatchablePublicItemRepository() throws UnsupportedOperationException;
	
	/**
	 * Update a private item
	 * @param currentPersistentPreferenceItemStatus The current item to update
	 * @param updatedPersitentPreferenceItem The new item to be used in place of {@code currentPersistentPreferenceItemStatus}.
	 * {@code updatedPersitentPreferenceItem.getId()} must match {@code currentPersistentPreferenceItemStatus.getId()}
	 * @throws PersistentPreferenceItemConflictException If the item is not the same as {@code currentPersistentPreferenceItemStatus}, an exception is thrown.
	 */
	void setPrivateItem(PersistentPreferenceItem currentPersistentPreferenceItemStatus,
			PersistentPreferenceItem updatedPersitentPreferenceItem) throws PersistentPreferenceItemConflictException;
	
	/**
	 * Makes an item public.
	 * @param persistentItem The item to promote
	 * @return The item as stored in the public repository
	 */
	PersistentPreferenceItem promoteToPublic(PersistentPreferenceItem persistentItem) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException;
	
	/**
	 * Deletes any private copy with the same ID in persistence mechanism.
	 * @param persistentPreferenceItem The ID and *current* content of a {@link PersistentPreferenceItem} that no longer needs to exist.
	 */
	void deletePrivateItem(PersistentPreferenceItem persistentPreferenceItem);

	/**
	 * @return The public {@link PersistentPreferenceItem}s already cached by this repository.
	 */
	Collection<PersistentPreferenceItem> getCachedPublicItems();
	/**
	 * @return True if any public repository is detected as available.
	 */
	public boolean isPublicRepoAvailable();
	
	/**
	 * @param persistentPreferenceItemId The ID to look the value for against the remote endpoint.
	 * Will not retrieve any private variable using this ID.
	 * @return The Public {@link PersistentPreferenceItem} by this ID
	 * @throws PreferenceItemRepositoryCommunicationException When the communication with the services failed. 
	 */
	public PersistentPreferenceItem getPublicItem(PersistentPreferenceItemId persistentPreferenceItemId) throws PreferenceItemRepositoryCommunicationException;

	/**
	 * Returns an item from a public repository.
	 * Only use this method when you have some guarantee that the item has already been downloaded.  
	 * Call 'getPublicItem(ID)' in all other cases.  
	 * @param persistentID An item ID
	 * @return Will immediately return the cached answer to a previous request on {@link #getCachedPublicItems()}.
	 * Make sure that this call is only performed on items previously returned by {@link #getCachedPublicItems()}.
	 * Return null otherwise.  Do not use this to retrieve the single item.  Use getPublicItem(ID)
	 */
	public PersistentPreferenceItem getCachedPublicItem(PersistentPreferenceItemId persistentID); 
	
	/**
	 * @param persistentPreferenceItemId The ID to look the value for.
	 * @return The {@link PersistentPreferenceItem} by this ID, or null if it does not exist
	 * Will not retrieve any public variable using this ID.
	 */
	public PersistentPreferenceItem getPrivateItem(PersistentPreferenceItemId persistentPreferenceItemId);

}
