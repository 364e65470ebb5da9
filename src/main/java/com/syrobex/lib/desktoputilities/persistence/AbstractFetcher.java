/*
 * Runs the subclass's doFetchItems through CallableUtilities, with the outcome handed back through
 * Invoker.EVENT_THREAD_INVOKER. On success the list goes to the registered FetcherListener; on
 * failure the exception goes to the subclass's handleException. Call setFetcherListener before
 * fetchItems, or the result is dropped.
 */
package com.syrobex.lib.desktoputilities.persistence;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class AbstractFetcher<T> implements Fetcher {

	private FetcherListener mListener;

	public void fetchItems() throws FetcherException {
		CallableUtilities.execute( new Callable() {

			public List call() throws Exception {
				return doFetchItems();
			}

		}, new CallAdapter() {

			public void handleSuccess( final List pItems ) {
				setItems( pItems );
			}

			public void handleException( final Exception pException ) {
				AbstractFetcher.this.handleException( pException );
			}

			// The untyped overload casts and forwards to the List overload, so a result that is
			// not a List fails with ClassCastException.
			public void handleSuccess( final Object pResult ) {
				handleSuccess( (List) pResult );
			}

		}, Invoker.EVENT_THREAD_INVOKER );
	}

	public void setFetcherListener( final FetcherListener pListener ) {
		mListener = pListener;
	}

	private void setItems( final List pItems ) {
		// With no listener set, the fetched items are discarded.
		if( mListener != null ){
			mListener.itemsFetched( pItems );
		}
	}

	public abstract List<T> doFetchItems() throws Exception;

	public abstract void handleException( final Exception pException );

}
