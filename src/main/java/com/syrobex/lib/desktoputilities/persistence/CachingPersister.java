/*
 * Combines a readable Repository with a Persister that writes items.
 */
package com.syrobex.lib.desktoputilities.persistence;

public interface CachingPersister<T> extends Repository, Persister<T> {
	
}
