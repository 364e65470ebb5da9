/*
 * Records create, update and delete requests as template modifiers in a queue and applies them
 * together when commit is called. Commit wraps the queue in one combined modifier and hands it to
 * the executor in a single modifyTemplate call. The queued changes therefore apply as one template
 * modification, in the order they were requested. Each instance can commit only once.
 */
package com.syrobex.preferences.persistence;

import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation that just executes a list of template modifiers atomically once commit is called.
 * 
 */
public class DefaultBatchablePublicRepository implements BatchablePublicItemRepository {

	/**
	 * Holds DefaultPreferenceItemRepositoryTemplateModifier entries in call order, and commit
	 * casts each entry back to that type.
	 */
	private final List mQueue = new ArrayList();
	private final PreferenceItemComparator mPreferenceItemComparator;
	private final DefaultPreferenceItemRepositoryPreferenceItemIdGenerator mIdFactory;
	private final DefaultPreferenceItemRepositoryUtilsTemplateModifierExecutor mModifierExecutor;

	/**
	 * Set at the start of the first commit, before any work is done, so a commit that fails or has
	 * nothing queued still counts and cannot be repeated.
	 */
	private boolean mAlreadyCommit;

	public DefaultBatchablePublicRepository( final DefaultPreferenceItemRepositoryUtilsTemplateModifierExecutor modifierExecutor,
			final PreferenceItemComparator preferenceItemComparator, final DefaultPreferenceItemRepositoryPreferenceItemIdGenerator idFactory ) {
		mPreferenceItemComparator = preferenceItemComparator;
		mIdFactory = idFactory;
		mModifierExecutor = modifierExecutor;
	}

	@Override
	public PersistentPreferenceItem newPublicItem( final Object item ) {
		// A one-element holder is passed to the new-item modifier. It is not kept here, and the
		// method returns null instead of the created item.
		final PersistentPreferenceItem[] newItem = new PersistentPreferenceItem[1];

		mQueue.add( DefaultPreferenceItemRepositoryUtils.createNewItemModifier( mIdFactory, item, newItem ) );
		return null;
	}

	@Override
	public void setPublicItem( final PersistentPreferenceItem publicItem, final PersistentPreferenceItem newItem ) {
		mQueue.add( DefaultPreferenceItemRepositoryUtils.createUpdateModifier( mPreferenceItemComparator, publicItem, newItem ) );
	}

	@Override
	public void deletePublicItem( final PersistentPreferenceItem publicItem ) {
		mQueue.add( DefaultPreferenceItemRepositoryUtils.createDeleteItemModifer( publicItem ) );
	}

	@Override
	public void commit() throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException {
		if( mAlreadyCommit ) { throw new IllegalStateException( "Called commit twice." ); }
		mAlreadyCommit = true;

		// An empty queue leaves the template untouched.
		if( mQueue.isEmpty() ) { return; }

		final DefaultPreferenceItemRepositoryTemplateModifier combinedTemplateModifier = new DefaultPreferenceItemRepositoryTemplateModifier() {
			@Override
			public void modify( final PreferenceItemSerializer serializer ) throws PreferenceItemRepositoryException {
				// The queue is read each time modify runs, so every run replays all queued
				// modifiers from the first. An exception from one modifier stops the rest and
				// leaves modify.
				final Iterator iter = mQueue.iterator();
				while( iter.hasNext() ) {
					final DefaultPreferenceItemRepositoryTemplateModifier modifier = (DefaultPreferenceItemRepositoryTemplateModifier)iter.next();
					modifier.modify( serializer );
				}
			}
		};

		try {
			mModifierExecutor.modifyTemplate( combinedTemplateModifier );
		} catch( final PersistentPreferenceItemConflictException exception ) {
			throw exception;// we can throw up PersistentPreferenceItemConflictException if an items is deleted or
							// updated
		} catch( final PreferenceItemRepositoryException exception ) {
			// Other repository failures are passed to rethrowException rather than thrown
			// directly.
			DefaultPreferenceItemRepositoryUtils.rethrowException( exception );
		}
	}

}
