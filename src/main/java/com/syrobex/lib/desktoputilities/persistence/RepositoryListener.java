/*
 * Callbacks for repository changes: full content replacement, an item added, deleted or updated,
 * and update failures.
 */
package com.syrobex.lib.desktoputilities.persistence;

public interface RepositoryListener {
	
	void contentReplaced();
	
	void contentUpdateException( Exception pException );
	
	void itemAdded( Object pItem );

	void itemDeleted( Object pItem );
	
	void itemUpdated( Object pItem );

}
