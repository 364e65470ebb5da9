/*
 * Runs a cancellable task on a worker from a shared thread cache and lets other threads wait for
 * it to end. The worker records itself in mStreamerThread, runs the callable and then counts the
 * latch down. join is allowed only after start and blocks on that latch, and both join and
 * checkThread reject calls made on the worker itself.
 */
package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;

import java.util.concurrent.CountDownLatch;

public class StreamerTaskWrapper implements Cancellable {
	private final CancellableCallable mCallable;
	/**
	 * Volatile because the worker writes it while callers of join and checkThread read it.
	 */
	private volatile Thread mStreamerThread;
	private final CountDownLatch mSignalEnd;
	private boolean mStarted;

	public StreamerTaskWrapper(CancellableCallable callable) {
		mCallable = callable;
		mSignalEnd = new CountDownLatch(1);
	}

	public void start() {
		mStarted = true;
		CallableUtilities.getDefaultThreadCache().execute(new Runnable() {
			@Override
			public void run() {
				// Used to compare against the invoking thread on join
				mStreamerThread = Thread.currentThread();
				try {
					mCallable.call();
				}
				catch (CancellationException ce) {
					// Callable was cancelled - ignore the exception.
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// This sits in finally so that joiners are released even when the callable
					// throws.
					mSignalEnd.countDown();
					// Don't want to hold a reference to a dead thread
					mStreamerThread = null;
				}

			}
		});

	}

	public void join() throws InterruptedException {
		if (!mStarted) {
			throw new IllegalStateException("Can't join on a task that hasn't been started");
		}
		// Awaiting on the worker would never return, since only the worker counts the latch down.
		if (mStreamerThread == Thread.currentThread()) {
			throw new IllegalStateException("Can't call this method from the thread itself.");
		}
		mSignalEnd.await();
	}

	public void checkThread() {
		if (mStreamerThread == Thread.currentThread()) {
			throw new IllegalStateException("Not allowed to call this on the streamer thread");
		}
	}


	@Override
	public void cancel() {
		mCallable.cancel();
	}
}
