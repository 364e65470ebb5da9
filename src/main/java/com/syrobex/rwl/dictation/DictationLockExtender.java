/*
 * Keeps a dictation lock alive by running a periodic task, supplied by a PeriodicTaskProvider,
 * every mDelay milliseconds, and pauses that task while the session id is invalid. start launches
 * the first task without an immediate run and registers a weak session listener. Session
 * invalidation cancels the task; renewal starts a fresh one that runs at once. cancel unregisters
 * the listener, cancels the task and leaves the extender reporting paused. The default provider
 * wraps the extension callable in a PeriodicTask whose calls execute through CallableUtilities
 * with the event-thread invoker.
 */
package com.syrobex.rwl.dictation;

import GuiUtilities.Worker.PeriodicTask;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.concurrent.Callable;

/**
 * This class will extend lock if needed
 */
public class DictationLockExtender implements Cancellable {

	private final SessionIdTracker mSessionIdTracker;
	/**
	 * Held in a field so the weakly registered listener stays reachable for as long as this
	 * extender is.
	 */
	private final SessionIdListener mSessionIdListener;

	/**
	 * 10 * 60 * 1000 = 600000 ms; read only when a task is started.
	 */
	private long mDelay = 10 * 60 * 1000; // 10 minutes.
	private boolean mPaused = false;
	/**
	 * Never reset to null, even by cancel, so start can succeed only once per instance.
	 */
	private Cancellable mLockRenewerTask = null;
	private final PeriodicTaskProvider mPeriodicTaskProvider;

	/**
	 * Create a new DictationLockExtender
	 *
	 * @param universalItemId the item being locked
	 * @param sessionIdTracker SessionIdTracker to track when the current session is invalidated and renewed
	 * @param lockExtensionCallable Callable that extend the lock (this will be executed asynchronously)
	 * @param callback CallListener to work with the lockExtensionCallable
	 */
	public DictationLockExtender(UniversalWorkflowItemId universalItemId, SessionIdTracker sessionIdTracker, Callable lockExtensionCallable, CallAdapter callback) {
		// Builds the default provider from the callable and callback, then delegates.
		this(universalItemId, sessionIdTracker, createDefaultPeriodicTaskFactory(lockExtensionCallable, callback));
	}

	/**
	 * Create a new DictationLockExtender
	 *
	 * @param universalItemId the item being locked
	 * @param sessionIdTracker SessionIdTracker to for when the current session is invalidated and renewed
	 */
	public DictationLockExtender(UniversalWorkflowItemId universalItemId, SessionIdTracker sessionIdTracker, PeriodicTaskProvider periodicTaskProvider) {
		mSessionIdTracker = sessionIdTracker;
		mSessionIdListener = createSessionIdListener(universalItemId);
		mPeriodicTaskProvider = periodicTaskProvider;
	}

	public Cancellable start() {
		// Because the task field is never cleared, this also throws when start is called after
		// cancel.
		if (mLockRenewerTask != null) {
			throw new IllegalStateException("The lock extender is already been started. It can not be started again.");
		}
		// false: the first extension happens only after one full delay.
		mLockRenewerTask = startLockRenewer(false);
		mSessionIdTracker.addWeakSessionIdListener(mSessionIdListener);
		return this;
	}

	@Override
	public void cancel() {
		mSessionIdTracker.removeSessionIdListener(mSessionIdListener);
		cancelTask();
		mPaused = true;
	}

	public void setPeriodicDelay(long periodicDelay) {
		// A running task keeps its old delay; the new value applies from the next start, such as
		// after a session renewal.
		mDelay = periodicDelay;
	}

	/**
	 * @param paused should be valid even if the task has been cancelled
	 */
	private void setPaused(boolean paused) {
		// Duplicate events are ignored, so a repeated renewal does not restart a task that is
		// already running.
		if (mPaused == paused) {
			return;
		}

		mPaused = paused;
		cancelTask();
		if (!paused) {
			// Runs immediately, because any extensions due while paused were skipped.
			mLockRenewerTask = startLockRenewer(true);
		}
	}

	private void cancelTask() {
		if (mLockRenewerTask != null) {
			mLockRenewerTask.cancel();
		}
	}

	public boolean isPaused() {
		return mPaused;
	}

	private Cancellable startLockRenewer(boolean immediately) {
		return mPeriodicTaskProvider.startPeriodicTask(mDelay, immediately);
	}

	public SessionIdListener createSessionIdListener(final UniversalWorkflowItemId universalItemId) {
		return new SessionIdListener() {
			@Override
			public void sessionIdWillInvalidate() {
				DebugManager.getDefault().printTrace("Session Id invalidated. Pausing dictation lock renewal for " + universalItemId);
				setPaused(true);
			}

			@Override
			public void sessionIdRenewed() {
				DebugManager.getDefault().printTrace("Session Id renewed. Try resuming dictation lock renewal for " + universalItemId);
				setPaused(false);
			}
		};
	}

	public static AsynchronousCallable buildExtendLockAsynchronousCall(final Callable lockExtensionCallable) {
		return new AsynchronousCallable() {
			@Override
			public TaskController call(CallListener listener) {
				// Each call executes the same callable with the given listener and the
				// event-thread invoker.
				return CallableUtilities.execute(lockExtensionCallable, listener, Invoker.EVENT_THREAD_INVOKER);
			}
		};
	}

	public static PeriodicTaskProvider createDefaultPeriodicTaskFactory(final Callable lockExtensionCallable, final CallListener extendLockCallListener) {
		return new PeriodicTaskProvider() {
			@Override
			public Cancellable startPeriodicTask(long delayMillis, boolean immediate) {
				// The delay is cast to int, so it must stay at or below Integer.MAX_VALUE
				// milliseconds, about 24.8 days, or it wraps.
				PeriodicTask task = new PeriodicTask(buildExtendLockAsynchronousCall(lockExtensionCallable), extendLockCallListener, (int) delayMillis);
				// With immediate true, the first extension runs now rather than after one delay.
				task.start(immediate);
				return task;
			}
		};
	}

	public interface PeriodicTaskProvider {
		Cancellable startPeriodicTask(long delayMillis, boolean immediate);
	}
}
