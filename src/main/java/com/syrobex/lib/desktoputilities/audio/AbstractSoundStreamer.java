/*
 * Base class for a streamer driven through a data line: activate starts the line and runs a task
 * the subclass builds, setStreaming switches between play and pause, and stop or close end it.
 * Subclasses supply the line, a setup step run before activation and that task. This object's
 * monitor guards the controller, the streaming flag and the observer. checkLocks requires that
 * this monitor be taken before the line lock or the buffer's monitor. Position notices are
 * throttled and delivered on one background thread, while stream state notices run on the caller's
 * thread.
 */
package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;

public abstract class AbstractSoundStreamer implements SoundStreamer {
	private boolean mStreaming = false;
	private StreamerTaskWrapper mStreamController;
	private StreamObserver mPositionTickObserver;
	private final Object mLineLock = new Object();
	public final PauseLock mPauseLocker = new PauseLock();
	public final AudioBuffer mSharedAudioBuffer;
	private volatile boolean mClosed;
	private long mLastTimeInMillis;

	/*
	 * Delivers position change notifications asynchronously on a single
	 * thread.
	 */
	private final BoundedExecutor mEventNotificationExecutor = new BoundedExecutor(
			1, CallableUtilities.getDefaultThreadCache());

	public AbstractSoundStreamer(AudioBuffer sharedAudioBuffer) {
		mSharedAudioBuffer = sharedAudioBuffer;
		// Starts held so that a newly built streamer stays paused until setStreaming(true)
		// releases it.
		mPauseLocker.lock();
	}

	@Override
	public final void activate() throws LineUnavailableException {
		checkThread();
		checkForClosed();
		checkLocks();
		synchronized (this) {
			// Activating twice is a no-op, because a non-null controller is what marks the
			// streamer active.
			if (isActive())
				return;
			preActivateSpi();
			getLine().start();

			mStreamController = new StreamerTaskWrapper(buildActivityCallable());
			mStreamController.start();
		}
	}

	@Override
	public void setStreaming(boolean value) {
		checkThread();
		checkForClosed();
		checkLocks();
		synchronized (this) {
			if (value == this.mStreaming)
				return;

			this.mStreaming = value;
			if (value)
				resume();
			else
				pause();
		}
		// Fired after leaving the synchronized block, on the caller's thread, and only when the
		// flag actually changed.
		fireStreamStateChanged();
	}

	private void checkForClosed() {
		if (mClosed)
			throw new IllegalStateException("Can't call this, object has been closed!");
	}

	@Override
	public boolean isStreaming() {
		checkLocks();
		synchronized (this) {
			return this.mStreaming;
		}
	}

	@Override
	public void close() {
		checkThread();
		checkForClosed();
		checkLocks();
		// Don't care if it was setStreaming/playing/open or not - just close
		stop();
		synchronized (this)	{
			if (isActive())
				throw new IllegalStateException(
						"Concurrent modification. Another thread reactivate "
								+ "this object while we were trying to close it.");

			mClosed = true;
		}
	}

	@Override
	public void stop() {
		checkThread();
		checkForClosed();
		checkLocks();
		// Joining the task below while holding this monitor could deadlock if the task needs the
		// same monitor, so callers must not hold it.
		if (Thread.holdsLock(this))
			throw new IllegalStateException(
				"Not allowed to hold this object's lock while calling stop - a deadlock could result.");

		StreamerTaskWrapper streamController;
		synchronized (this) {
			if (!isActive())
				return;

			if (isStreaming())
				setStreaming(false);

			/*
			 * Take the controller so it can be joined outside the lock.
			 */
			streamController = mStreamController;
			// Clearing the field inside the lock makes the streamer inactive at once, which is why
			// close rechecks activity after stop returns.
			mStreamController = null;
			streamController.cancel();
		}
		try {
			streamController.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up can still see it.
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Unexpected InterruptedException", e);
		}
		synchronized (this) {
			if (getLine() != null)
				try {
					getLine().close();
				} catch (Exception ignore) {
				}
		}
	}

	/**
	 * Delegates the thread check to the active stream controller, if any.
	 */
	public void checkThread() {
		synchronized (this) {
			if (mStreamController == null)
				return;

			mStreamController.checkThread();
		}
	}

	@Override
	public AudioBuffer getAudioBuffer() {
		return mSharedAudioBuffer;
	}

	@Override
	public void setObserver(final StreamObserver observer) {
		checkLocks();
		synchronized (this) {
			this.mPositionTickObserver = observer;
		}
	}

	@Override
	public StreamObserver getObserver() {
		checkLocks();
		synchronized (this) {
			return mPositionTickObserver;
		}

	}

	public void firePositionChangedIfNeeded() {

		synchronized (this) {
			// Notify at most once every 33 milliseconds
			if ((System.currentTimeMillis() - mLastTimeInMillis) < 33L)
				return;

			mLastTimeInMillis = System.currentTimeMillis();
		}
		firePositionChanged();

	}

	public void firePositionChanged() {
		final StreamObserver observer = getObserver();
		if (observer == null)
			return;

		mEventNotificationExecutor.execute(new Runnable() {
			@Override
			public void run() {
				observer.positionChanged();
			}
		});
	}

	private void fireStreamStateChanged() {
		final StreamObserver observer = getObserver();
		if (observer == null)
			return;

		observer.streamStateChanged();
	}

	public void checkInited() {
		if (!isActive())
			throw new IllegalStateException(
					"Must be initialized to call this method.");
	}

	private void pause() {
		getLine().stop();
		mPauseLocker.lock();
	}

	@Override
	public void setPosition(long value) {
		checkLocks();
		// Moving the position fully deactivates the streamer first, so the caller must activate it
		// again before playing.
		stop();
		mSharedAudioBuffer.setPosition(value);
		// Notify observers
		firePositionChanged();
	}

	public void resume() {
		getLine().start();
		mPauseLocker.releaseLock();
	}

//================= Template/Abstract Methods
	public Object getLineLock() {
		return mLineLock;
	}

	public abstract void preActivateSpi() throws LineUnavailableException;

	public abstract DataLine getLine();

	public abstract CancellableCallable buildActivityCallable();

	public void checkLocks() {
		// Enforces lock order: this monitor must come before the line lock or the buffer's
		// monitor, but if it is already held, taking it again is reentrant and allowed.
		if (Thread.holdsLock(this))
			return;

		if (Thread.holdsLock(getLineLock()))
			throw new IllegalStateException(
					"Oops, we already hold a line lock and we tried to lock on this object.");

		if (Thread.holdsLock(mSharedAudioBuffer))
			throw new IllegalStateException(
					"Oops, we already hold an mAudioBuffer lock and we tried to lock on this object. "
							+ "This should be impossible.");

	}

	private boolean isActive() {
		// Callers must hold this object's monitor, including when calling through checkInited.
		if (!Thread.holdsLock(this))
			throw new IllegalStateException("Must hold a lock to call this.");

		return mStreamController != null;
	}
}
