package com.syrobex.preferences.persistence;

import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;

/**
 * A class that will manage the items in a public repository.
 *
 */
public interface PublicItemRepository<T> {
	
	/**
	 * Create a new Single item on the public repository.
	 * @param contentObject The object to store
	 * @return A {@link PersistentPreferenceItem} that was created by that operation.  It will be the union of the data given and the generated ID.
	 * @throws MaxAttemptsReachedException If the max number of retries is reached
	 * @throws PreferenceItemRepositoryCommunicationException In the case where a repository could not be contacted.
	 * @throws PersistentPreferenceItemConflictException If the item conflicts with an existing one.
	 */
	public abstract PersistentPreferenceItem newPublicItem(
			T contentObject) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException;

	
	/**
	 * Modify a public item
	 * @param currentPersistentPreferenceItemStatus The known value of the {@link PersistentPreferenceItem} that should be changed.
	 * @param updatedPersitentPreferenceItem The {@link PersistentPreferenceItem} which should replace {@code currentPersistentPreferenceItemStatus}
	 * @throws MaxAttemptsReachedException If the max number of retries is reached
	 * @throws PreferenceItemRepositoryCommunicationException This exception is thrown when there is a failure to communicate cleanly with the 
	 * specific repository.
	 * @throws PersistentPreferenceItemConflictException If {@code currentPersistentPreferenceItemStatus} is invalid (possible conflict) with the change
	 * that has been requested.
	 */
	public abstract void setPublicItem(PersistentPreferenceItem currentPersistentPreferenceItemStatus,
			PersistentPreferenceItem updatedPersitentPreferenceItem) throws PreferenceItemRepositoryCommunicationException,
			MaxAttemptsReachedException, PersistentPreferenceItemConflictException;

	/**
	 * Deletes a public item. The item passed in is the known current state, matching how
	 * setPublicItem takes the current item. Communication failures and running out of retries are
	 * reported through the declared exceptions.
	 */
	public abstract void deletePublicItem(PersistentPreferenceItem persistentPreferenceItem) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException;

}
