/*
 * Runs worklist item-count queries in the background and reports the outcome to a single listener.
 * performSearch first cancels any earlier task. If there are matches and a listener, it signals
 * searchStarted and starts an asynchronous call whose callable asks the WorklistItemProvider for
 * counts. The call listener forwards the returned list, or the exception, to the
 * WorklistItemCountListener. The TaskController of the latest search is kept so that the next
 * search can cancel it.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.engine.WorklistItemCountListener;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;
import java.util.concurrent.Callable;

public class DefaultItemCountSearcher implements ItemCountSearcher
{
	private final WorklistItemProvider mWorklistItemProvider;
	private TaskController mTaskController;
	private WorklistItemCountListener mWorklistItemCountListener;

	public DefaultItemCountSearcher(WorklistItemProvider pWorklistItemProvider)
	{
		mWorklistItemProvider = pWorklistItemProvider;
	}

	@Override
	public void setWorklistItemCountListener(WorklistItemCountListener pWorklistItemCountListener)
	{
		mWorklistItemCountListener = pWorklistItemCountListener;
	}

	@Override
	public void performSearch(final List pSerializableMatches)
	{
		// Cancellation happens before the empty and no-listener checks, so even a search that does
		// no work stops the one still running.
		if (mTaskController != null)
		{
			mTaskController.cancel();
		}

		if (pSerializableMatches.isEmpty())
		{
			return; // if no serializable matches, return without any further work
		}

		if (mWorklistItemCountListener == null)
		{
			return;
		}

		mWorklistItemCountListener.searchStarted();
		// The listener is captured here, so setting a different listener later does not redirect
		// the results of a search already started.
		mTaskController = buildAsyncCallable(CollectionUtilities.finalList(pSerializableMatches), mWorklistItemProvider)
				.call(buildCallListener(mWorklistItemCountListener));
	}

	private static AsynchronousCallable buildAsyncCallable(final List pSerializableMatches, final WorklistItemProvider pWorklistItemProvider)
	{
		return new AsynchronousCallable()
		{
			@Override
			public TaskController call(final CallListener pCallListener)
			{
				return CallableUtilities.execute(buildCallable(pSerializableMatches, pWorklistItemProvider), pCallListener,
						Invoker.EVENT_THREAD_INVOKER);
			}
		};
	}

	private static Callable buildCallable(final List pSerializableMatches, final WorklistItemProvider pWorklistItemProvider)
	{
		return new CancellableCallable()
		{
			// Volatile because cancel and call may run on different threads. The flag is read only
			// once, before the query, so cancelling during getItemCount does not interrupt it; a
			// callable cancelled in time returns null without querying.
			private volatile boolean mIsCancelled = false;

			@Override
			public Object call() throws Exception
			{
				if (mIsCancelled)
				{
					return null;
				}

				DebugManager.getDefault().printTrace("Refreshing filter item count and stat count...");

				long startTime = System.currentTimeMillis();
				List counts = pWorklistItemProvider.getItemCount(pSerializableMatches);
				DebugManager.getDefault().printTrace(">> Querying for worklist item count took: " + (System.currentTimeMillis() - startTime) + " ms");

				return counts;
			}

			@Override
			public void cancel()
			{
				mIsCancelled = true;
			}
		};
	}

	private static CallListener buildCallListener(final WorklistItemCountListener pWorklistItemCountListener)
	{
		return new CallListener()
		{
			@Override
			public void handleSuccess(Object pResult)
			{
				pWorklistItemCountListener.handleItemCountResults((List) pResult);
			}

			@Override
			public void handleException(Exception pException)
			{
				pWorklistItemCountListener.handleFailure(pException);
			}

			// Cancellation and completion need no handling, so a cancelled search reports nothing
			// to the WorklistItemCountListener.
			@Override
			public void handleCancel()
			{
				// no-op
			}

			@Override
			public void handleFinally()
			{
				// no-op
			}
		};
	}
}
