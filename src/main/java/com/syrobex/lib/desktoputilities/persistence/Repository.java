/*
 * Read side of a store: a snapshot of its content, refresh, change listeners, and whether content
 * has been loaded yet. NullRepository implements it as an always-empty repository.
 */
package com.syrobex.lib.desktoputilities.persistence;

import com.google.common.collect.Sets;

import java.util.Set;

public interface Repository {

	/**
	 * Refreshes the content.
	 */
	void refresh() throws RepositoryException;
	
	Set getContent();

	void addRepositoryListener( RepositoryListener pRepositoryListener );

	void removeRepositoryListener( RepositoryListener pRepositoryListener );
	
	boolean hasFetchedContent();
	
	/**
	 * Empty repository with no-op refresh and listener methods. It reports its content as already
	 * fetched, so a hasFetchedContent check passes at once.
	 */
	public class NullRepository implements Repository {
		
		public void refresh() throws RepositoryException {
			//Nothing to do
		}
		
		public Set getContent() {
			// Returns a new empty set on each call.
			return Sets.newHashSet();
		}

		public void addRepositoryListener( final RepositoryListener pRepositoryListener ) {
			//Nothing to do
		}

		public void removeRepositoryListener( final RepositoryListener pRepositoryListener ) {
			//Nothing to do
		}
		
		public boolean hasFetchedContent() {
			return true;
		}
		
	}

}
