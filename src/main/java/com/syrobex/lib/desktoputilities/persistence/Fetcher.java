package com.syrobex.lib.desktoputilities.persistence;

/**
 * Implementations hand their results to the listener that was set, not to the caller.
 */
public interface Fetcher {
	
	/**
	 * Fetches the items and passes them to the fetcher listener.
	 * @throws FetcherException 
	 */
	void fetchItems() throws FetcherException;
	
	void setFetcherListener( FetcherListener pContentListener );

}
