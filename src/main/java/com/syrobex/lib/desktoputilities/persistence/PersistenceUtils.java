/*
 * Factory methods for CachingPersisterImpl, optionally with a getContent that returns items
 * ordered by a comparator.
 */
package com.syrobex.lib.desktoputilities.persistence;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Sets;
import com.syrobex.lib.desktoputilities.persistence.cache.Cache;

import java.util.Comparator;
import java.util.Set;

public class PersistenceUtils {
	
	/**
	 * The private constructor prevents instances; only the static methods are used.
	 */
	private PersistenceUtils() {
		super();
	}

	@SuppressWarnings("unchecked")
	public static CachingPersister createSortedCachingPersister( final Fetcher pFetcher, final Persister pPersister, final Cache pCache, final Comparator pComparator ) {
		return new CachingPersisterImpl( pFetcher, pPersister, pCache ) {
			
			@SuppressWarnings("unchecked")
			@Override
			public Set getContent() {
				// Sorting runs on every call over a fresh copy of the cached content. The
				// LinkedHashSet keeps the order of the list that CollectionUtilities.sort returns.
				return Sets.newLinkedHashSet( CollectionUtilities.sort( super.getContent(), pComparator ) );
			}
			
		};
	}
	
	public static CachingPersister createCachingPersister( final Fetcher pFetcher, final Persister pPersister, final Cache pCache ) {
		return new CachingPersisterImpl( pFetcher, pPersister, pCache );
	}
	
}
