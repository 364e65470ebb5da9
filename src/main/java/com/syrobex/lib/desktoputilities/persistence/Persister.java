package com.syrobex.lib.desktoputilities.persistence;

import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException;

public interface Persister<T> {
	
	/**
	 * Read-only placeholder. canPersist is false, and every write throws IllegalStateException
	 * instead of a PersistenceException.
	 */
	public static final Persister NULL_PERSISTER = new Persister() {
		
		public Object updateItem( final Object pValue ) throws PersistenceException {
			throw createNotSupportedException();
		}
		
		public boolean deleteItem( final Object pValue ) throws PersistenceException {
			throw createNotSupportedException();
		}
		
		public Object addItem( final Object pValue ) throws PersistenceException {
			throw createNotSupportedException();
		}
		
		private IllegalStateException createNotSupportedException() {
			return new IllegalStateException( "This method requires the ability to persist items, this should have been checked before attempting this operation" );
		}
		
		public boolean canPersist() {
			return false;
		}
		
	};

	/**
	 * Add an item to the repository.
	 * @throws PersistenceException 
	 */
	public T addItem( final T pValue ) throws PersistenceException;


	/**
	 * Updates an item that's already in the repository.
	 * @throws PersistenceException 
	 */
	public T updateItem( T pValue ) throws PersistenceException;
	
	/**
	 * Deletes an item that's already in the repository
	 * @throws PersistenceException 
	 */
	boolean deleteItem( T pValue ) throws PersistenceException;
	
	/**
	 * Returns true if the repository is in a state that 
	 * allows items to be persisted. This must be checked
	 * before calling any method that would persist anything.
	 */
	public boolean canPersist();

}
