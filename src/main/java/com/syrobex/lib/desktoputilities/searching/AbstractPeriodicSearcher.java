package com.syrobex.lib.desktoputilities.searching;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Worker.PeriodicTask;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.concurrent.Callable;

/**
 * Provides a framework for performing periodic searches in order to retrieve data for refreshing a view.
 */
public abstract class AbstractPeriodicSearcher {
	/**
	 * Every method that touches mPeriodicTask or mEnabled is expected on the event dispatch
	 * thread; only the two volatile flags are read from other threads.
	 */
	private final int mIntervalMillis;

	private boolean mEnabled = true;
	private PeriodicTask mPeriodicTask;

	private volatile boolean mPerformRefresh = false;
	private volatile boolean mDisposed = false;

	public AbstractPeriodicSearcher(final int intervalMillis) {
		mIntervalMillis = intervalMillis;
	}

	/**
	 * Once disposed, refresh and start become no-ops, so the searcher cannot be restarted.
	 */
	public void dispose() {
		mDisposed = true;
		stopPeriodicSearch();
	}

	public boolean isDisposed() {
		return mDisposed;
	}

	/**
	 * Sets whether or not the periodic search is enabled. If the periodic search has not yet started when the enabled
	 * status is set, then it will become the initial enabled state that the periodic task takes on once
	 * {@link #startPeriodicSearch(boolean)} is called. If the periodic search has already started when the enabled
	 * status is set, then this will change the enabled status of the periodic task that is currently running.
	 * 
	 * @param enabled
	 *            True if the periodic search should be enabled, false if it should be disabled.
	 */
	public void setEnabled(final boolean enabled) {
		EventQueueUtilities.ensureEventDispatcherThread();

		mEnabled = enabled;
		// Before startPeriodicSearch the value is only stored and applied when the task is
		// created.
		if (isRunning()) {
			mPeriodicTask.setEnabled(mEnabled);
		}
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Performs a refresh. The refresh will no-op if the refresher is disposed. If a search is currently executing,
	 * the refresh is deferred until that search has completed successfully.
	 */
	public void refresh() {
		EventQueueUtilities.ensureEventDispatcherThread();

		if (mDisposed) {
			return;
		}

		// A refresh during a running search is deferred through mPerformRefresh and replayed in
		// handleSuccess, so the results of the current search are not discarded mid-flight.
		if (isRunning() && mPeriodicTask.isExecuting()) {
			mPerformRefresh = true;
		}
		else {
			refreshInternal();
		}
	}

	/**
	 * Internal refresh method that does not verify if called from the event dispatch thread.
	 */
	public void refreshInternal() {
		if (mDisposed) {
			return;
		}

		stopPeriodicSearch();
		startPeriodicSearch(true);
	}

	public void startPeriodicSearch(final boolean skipFirstDelay) {
		EventQueueUtilities.ensureEventDispatcherThread();

		if (mDisposed) {
			return;
		}

		// Starting twice is ignored; refreshInternal stops first so a fresh task is created.
		if (isRunning()) {
			return;
		}

		mPeriodicTask = new PeriodicTask(buildAsyncCallable(), buildCallListener(), mIntervalMillis);
		// The stored enabled state is copied onto each new task, since tasks are rebuilt on every
		// refresh.
		mPeriodicTask.setEnabled(mEnabled);
		mPeriodicTask.start(skipFirstDelay);
	}

	public boolean isRunning() {
		return mPeriodicTask != null;
	}

	public void stopPeriodicSearch() {
		EventQueueUtilities.ensureEventDispatcherThread();

		if (!isRunning()) {
			return;
		}

		// Cleared after cancelling so isRunning reports false and a later start builds a new task.
		mPeriodicTask.cancel();
		mPeriodicTask = null;
	}

	private AsynchronousCallable buildAsyncCallable() {
		return new AsynchronousCallable() {
			@Override
			public TaskController call(final CallListener listener) {
				searchStarted();
				return CallableUtilities.execute(buildCallable(), listener, Invoker.EVENT_THREAD_INVOKER);
			}
		};
	}

	private CallListener buildCallListener() {
		return new CallAdapter() {
			@Override
			public void handleSuccess(final Object result) {
				handleSearchResults(result);
				// A deferred refresh is only replayed after a successful search; on failure the
				// flag stays set until the next success.
				if (mPerformRefresh && !mDisposed) {
					// Handle pending refresh
					mPerformRefresh = false;
					refreshInternal();
				}
			}

			@Override
			public void handleFinally() {
				handleSearchFinally();
			}

			@Override
			public void handleException(final Exception exception) {
				handleSearchFailure(exception);
				// After a failure the task is recreated with the normal first delay rather than
				// retrying immediately.
				stopPeriodicSearch();
				if (!mDisposed) {
					startPeriodicSearch(false);
				}
			}
		};
	}

	/**
	 * Builds the callable that will be used to retrieve the periodic search results.
	 * 
	 * @return the callable that will be used to retrieve the periodic search results. The callable result will be
	 *         passed to {@link #handleSearchResults(Object)}.
	 */
	public abstract Callable buildCallable();

	/**
	 * Handles the search results.
	 * 
	 * @param searchResults
	 *            The search results retrieved by calling the callable returned by {@link #buildCallable()}.
	 */
	public abstract void handleSearchResults(Object searchResults);

	/**
	 * Handles a search failure.
	 * 
	 * @param exception
	 *            The exception that occurred when executing the search.
	 */
	public abstract void handleSearchFailure(Exception exception);

	/**
	 * Performs the operation when a search has started.
	 */
	public abstract void searchStarted();

	/**
	 * Performs the operation when a search has finished, regardless of success or failure.
	 */
	public void handleSearchFinally() {
		// Default implementation is to do nothing
	}
}
