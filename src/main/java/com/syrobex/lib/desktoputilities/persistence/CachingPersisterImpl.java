/*
 * Puts a Cache in front of a Persister and passes cache changes on to RepositoryListeners. Each
 * write goes to the persister first, and only the item it returns enters the cache. refresh asks
 * the Fetcher, and its result replaces the whole cache. Listener events come from the cache
 * listener, not from the write methods, so listeners see whatever the Cache reports.
 * addRepositoryListener and event dispatch both require the event dispatcher thread.
 */
package com.syrobex.lib.desktoputilities.persistence;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.lib.desktoputilities.persistence.cache.Cache;
import com.syrobex.lib.desktoputilities.persistence.cache.CacheListener;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CachingPersisterImpl implements CachingPersister {

	private final Persister mPersister;

	private final Fetcher mFetcher;

	private final Cache mCache;

	private final List mRepositoryListeners;

	/**
	 * Becomes true on the first contentReplaced from the cache and is never reset.
	 */
	private final AtomicBoolean mHasFetchedItems;

	public CachingPersisterImpl( final Fetcher pFetcher, final Persister pPersister, final Cache pCache ) {
		mFetcher = Preconditions.checkNotNull( pFetcher, "You need to pass a non null fetcher." );
		mPersister = Preconditions.checkNotNull( pPersister, "You need to pass a non null persister." );
		mCache = Preconditions.checkNotNull( pCache, "You need to pass a non null cache." );
		mRepositoryListeners = new ArrayList();
		mHasFetchedItems = new AtomicBoolean();

		// Registering here routes every fetch result into this instance's cache and every cache
		// change into this instance's listeners.
		mFetcher.setFetcherListener( createFetcherListener() );
		mCache.setCacheListener( createCacheListener() );
	}

	public void addRepositoryListener( final RepositoryListener pRepositoryListener ) {
		// The listener list is a plain ArrayList; this check confines additions to the dispatcher
		// thread.
		EventQueueUtilities.ensureEventDispatcherThread();
		mRepositoryListeners.add( pRepositoryListener );
	}

	public void removeRepositoryListener( final RepositoryListener pRepositoryListener ) {
		mRepositoryListeners.remove( pRepositoryListener );
	}

	public void refresh() throws RepositoryException {
		try{
			// Content is replaced only when the fetcher calls its listener, which may happen
			// later. getContent can therefore still return the old items right after refresh
			// returns.
			mFetcher.fetchItems();
		}catch( final FetcherException e ){
			throw new RepositoryException( "There was a problem fetching the items.", e );
		}
	}

	public boolean hasFetchedContent() {
		return mHasFetchedItems.get();
	}

	public Object addItem( final Object pValue ) throws PersistenceException {
		DebugUtilities.printTrace( "persisting private item: " + pValue );
		// If the persister throws, the cache is left unchanged.
		final Object persistedItem = mPersister.addItem( pValue );
		// The cache stores the item the persister returned, not the argument, so any changes the
		// persister made are what callers and listeners see.
		mCache.addItem( persistedItem );
		return persistedItem;
	}

	public Object updateItem( final Object pValue ) throws PersistenceException {
		DebugUtilities.printTrace( "updating the following item: " + pValue );
		final Object persistedItem = mPersister.updateItem( pValue );
		// An update also goes through cache.addItem; the cache decides whether this counts as an
		// add or an update.
		mCache.addItem( persistedItem );
		return persistedItem;
	}
	
	public boolean deleteItem( final Object pValue ) throws PersistenceException {
		DebugUtilities.printTrace( "attempting to delete item: " + pValue );
		final boolean deleted = mPersister.deleteItem( pValue );
		// The cache entry is removed even when the persister reports false. The argument is used
		// because the persister returns only a boolean.
		mCache.deleteItem( pValue );
		return deleted;
	}

	public Set getContent() {
		// A new set each call, so changing the returned set does not change the cache; the order
		// of the cache's values is kept.
		final Set contents = Sets.newLinkedHashSet( mCache.getValues() );
		return contents;
	}

	public boolean canPersist() {
		return mPersister.canPersist();
	}

	private void fireItemAdded( final Object pItem ) {
		sendRepositoryEvent( new RepositoryEvent() {

			public void send( final RepositoryListener pListener ) {
				pListener.itemAdded( pItem );
			}

		} );
	}
	
	private void fireItemDeleted( final Object pItem ) {
		sendRepositoryEvent( new RepositoryEvent() {

			public void send( final RepositoryListener pListener ) {
				pListener.itemDeleted( pItem );
			}

		} );
	}

	private void fireItemUpdated( final Object pItem ) {
		sendRepositoryEvent( new RepositoryEvent() {

			public void send( final RepositoryListener pListener ) {
				pListener.itemUpdated( pItem );
			}

		} );
	}

	private void fireListReplaced() {
		sendRepositoryEvent( new RepositoryEvent() {

			public void send( final RepositoryListener pListener ) {
				pListener.contentReplaced();
			}

		} );
	}

	private void sendRepositoryEvent( final RepositoryEvent pRepositoryEvent ) {
		EventQueueUtilities.ensureEventDispatcherThread();
		// A snapshot, so listeners may add or remove listeners during dispatch.
		final ArrayList listeners = Lists.newArrayList( mRepositoryListeners );
		Iterator iterator = listeners.iterator();
		while( iterator.hasNext() ){
			final RepositoryListener listener = (RepositoryListener) iterator.next();
			pRepositoryEvent.send( listener );
		}
	}

	private FetcherListener createFetcherListener() {
		return new FetcherListener() {

			public void itemsFetched( final List pItems ) {
				// The LinkedHashSet drops duplicates and keeps the first-seen order, so [a, b, a]
				// becomes {a, b}.
				final LinkedHashSet itemSet = Sets.newLinkedHashSet( pItems );
				mCache.setValues( itemSet );
			}

		};
	}

	private CacheListener createCacheListener() {
		return new CacheListener() {

			public void contentReplaced() {
				// The flag is set before notifying, so listeners already see hasFetchedContent as
				// true.
				mHasFetchedItems.set( true );
				fireListReplaced();
			}

			public void itemAdded( final Object pValue ) {
				fireItemAdded( pValue );
			}

			// Only the new value is passed on, because RepositoryListener.itemUpdated takes a
			// single item.
			public void itemUpdated( final Object pOldValue, final Object pNewValue ) {
				fireItemUpdated( pNewValue );
			}

			public void itemDeleted( final Object pValue ) {
				fireItemDeleted( pValue );
			}

		};
	}

	/**
	 * Wraps one listener callback so that sendRepositoryEvent can hold the shared thread check and
	 * loop.
	 */
	public interface RepositoryEvent {

		void send( RepositoryListener pListener );

	}

}
