package com.syrobex.preferences.persistence;

import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;

/**
 * A repository that queues up all the preference items that are being creates, modified and deleted. Once commit is
 * called all the actions happen atomically.
 * 
 * Example. Will atomically update the foo item with the new bar item.
 * 
 * BatchablePublicItemRepository batchable = ...; batchable.deletePublicItem( fooItem ); batchable.newPublicItem( barItem );
 * 
 * batchable.commit();
 * 
 */
public interface BatchablePublicItemRepository extends PublicItemRepository {

	/**
	 * Queues up the action to create a new public item in the repository
	 */
	@Override
	PersistentPreferenceItem newPublicItem( final Object item );

	/**
	 * Queues up the action to set the public public item to newItem.
	 */
	@Override
	void setPublicItem( final PersistentPreferenceItem publicItem, final PersistentPreferenceItem newItem );

	/**
	 * Queues up the action to delete the public item from the repository.
	 * 
	 * @param publicItem the item to be removed.
	 */
	@Override
	void deletePublicItem( final PersistentPreferenceItem publicItem );

	/**
	 * Commits all queued actions atomically.
	 * 
	 * If there is a conflicting commit made by another session then exception are thrown (@link
	 * PersistentPreferenceItemConflictException)
	 * 
	 */
	void commit() throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException;
}
