package MelvaVo;

import TimeUtilities.TimeProvider;

import com.syrobex.lib.logging.DebugManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A queue of writes that are run one at a time, only after the user has been idle for
 * 200 ms.
 */

public class DeferredWriteQueue
{
	/**
	 * Once this becomes false, later polled tasks are dropped until reopen() sets it again.
	 */
	private final AtomicBoolean open = new AtomicBoolean(true);

	// Time of last user interaction
	private final AtomicLong lastActivity = new AtomicLong();

	/**
	 * The queue is only read from runNextWrite, which takes one task per call.
	 */
	private final CacheWriteQueue queue = new CacheWriteQueue();

	private TimeProvider timeProvider;

	public DeferredWriteQueue(TimeProvider timeProvider)
	{
		this.timeProvider = timeProvider;
	}

	public boolean isOpen()
	{
		return open.get();
	}

	/*
	 * Runs at most one queued write.
	 */
	public void runNextWrite()
	{
		Runnable task;
		try
		{
			// Wait up to 1 second for a write, queue may be empty
			task = queue.pollNext(1, TimeUnit.SECONDS);
			// Idleness is awaited even when the poll timed out. A task polled after close is
			// discarded without running.
			if (!canWrite())
			{
				return;
			}
			if (task == null)
				return;
			// Runs on the calling thread. Any exception from the task is only logged, so the
			// caller keeps going.
			task.run();
		}
		catch (Throwable t)
		{
			DebugManager.getDefault().printWarning(
				"Exception on deferred write to disk:" + t.getMessage());
		}
	}

	/**
	 * Waits until the user is idle. Returns false if the queue has been closed.
	 */
	private boolean canWrite()
	{
		if (!open.get())
		{
			// The open flag is checked both before and after waiting, because close can happen
			// during the wait.
			return false; // Queue has been closed
		}
		waitForIdle();
		if (!open.get())
		{
			return false; // Queue has been closed
		}
		return true;
	}

	public void scheduleUrgentWrite(Runnable task)
	{
		queue.enqueueWhenIdle(task);
	}

	public void scheduleWrite(Runnable task)
	{
		queue.enqueue(task);
	}

	public void clearQueue()
	{
		queue.drainPriorityQueue();
	}

	/**
	 * Records the time of the latest user activity; writes wait until 200 ms have passed
	 * since then.
	 */
	public void recordActivity()
	{
		// Taken from the time provider so that tests can control the clock.
		lastActivity.set(timeProvider.getCurrentTime());
	}

	/**
	 * Wait in a loop while the user is browsing. Once we return from here it is OK to write some
	 * data, unless queue has been closed.
	 */
	private void waitForIdle()
	{
		while (isRecentlyActive())
		{
			try
			{
				// Rechecks every 100 ms until 200 ms have passed since the last activity.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// An interrupt is logged and the loop continues, so interruption does not end the
				// wait.
				DebugManager.getDefault().printWarning("Ignorable exception");
			}
		}
	}

	/**
	 * Returns true if we have had user interaction in the last 200ms.
	 */
	public boolean isRecentlyActive()
	{
		// For example, with last activity at 1000 and now at 1150, 150 < 200, so the user counts
		// as active. At 1200 the user is idle.
		return timeProvider.getCurrentTime() - lastActivity.get() < 200;
	}

	/**
	 * Opens the queue again after close(); returns false if it was open.
	 */
	public boolean reopen()
	{
		return open.compareAndSet(false, true);
	}

	public void close()
	{
		open.set(false);
		// Enqueues a no-op so that a poll blocked on an empty queue returns early.
		scheduleWrite(createNoOpTask());
	}

	private static Runnable createNoOpTask()
	{
		return new Runnable()
		{

			@Override
			public void run()
			{
				// does nothing - just to wake up a waiting poll
			}
		};
	}
}
