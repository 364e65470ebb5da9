package com.syrobex.tools.lib;

import com.syrobex.lib.logging.DebugManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple, thread-safe mechanism for rate-limiting a runnable to a given delay. It also ensures that the final call of
 * a given burst will be executed, although possibly longer after that call than would be expected for a simple delay.
 */
public class RateLimitedRunnable implements Runnable {

	/**
	 * One shared timer thread serves all instances, so a slow runnable delays others' lockouts.
	 */
	private static final Timer mTimer;

	private final Runnable mRunnable;
	private final long mMinimumIntervalMillis;

	private volatile boolean mIsLockedOut = false;
	private volatile boolean mOutstandingRequest = false;

	static {
		// daemon timer, so it does not keep the JVM running
		mTimer = new Timer(true);
	}

	public RateLimitedRunnable(final Runnable runnable, final long minimumIntervalMillis) {
		mRunnable = runnable;
		mMinimumIntervalMillis = minimumIntervalMillis;
	}

	/**
	 * Requests during a lockout collapse into one pending call, run when the lockout ends, which
	 * starts a new lockout.
	 */
	@Override
	public synchronized void run() {
		try {
			// if we're in lockout mode, flag that there's an outstanding request
			if (mIsLockedOut) {
				mOutstandingRequest = true;
			}

			// otherwise, run the runnable immediately and start the lockout
			else {
				mRunnable.run();
				mIsLockedOut = true;
				mTimer.schedule(createDelayedTask(), mMinimumIntervalMillis);
			}
		} catch (final Exception e) {
			DebugManager.getDefault().printException("RateLimitedRunnable delayed call failed", e);
		}
	}

	/**
	 * Called on the timer thread; synchronized with run so a request cannot be lost between the
	 * flags.
	 */
	private synchronized void endLockout() {

		// switch out of lockout mode
		mIsLockedOut = false;

		// run any outstanding request
		if (mOutstandingRequest) {
			mOutstandingRequest = false;
			run();
		}
	}

	private TimerTask createDelayedTask() {
		return new TimerTask() {
			@Override
			public void run() {
				endLockout();
			}
		};
	}
}
