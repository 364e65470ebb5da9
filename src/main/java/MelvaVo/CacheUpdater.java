package MelvaVo;

import TimeUtilities.TimeProvider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Asynchronously writes to the cache through a queue served by a background thread.
 */
public class CacheUpdater
{
	/**
	 * 25 * 1024 * 1024 = 26,214,400 bytes; widened to long when checked.
	 */
	private static final int MIN_FREE_SPACE = 25 * 1024 * 1024; // 25 MiB

	public static final int MAX_PENDING_WRITES = 200;

	private static CacheUpdater instance;
	private final DeferredWriteQueue writer;
	private AtomicReference pendingKey = new AtomicReference();
	private volatile Thread writerThread;

	private CacheUpdater(TimeProvider clock)
	{
		writer = new DeferredWriteQueue(clock);
		// The writer thread starts in the constructor, so the first getInstance() call starts it.
		start();
	}

	public void start()
	{
		writerThread = new Thread(createWriterLoop(), "CacheAndDatabaseUpdater.BlockingCacheWriter");
		writerThread.start();
	}

	/**
	 * Runs the queued writes for as long as the queue stays open.
	 */
	private Runnable createWriterLoop()
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				// The loop ends once suspend() closes the queue, or once another writer thread has
				// been started, as resume() does after a suspend().
				while(writerThread == Thread.currentThread() && getWriter(CacheUpdater.this).isOpen())
				{
					getWriter(CacheUpdater.this).runNextWrite();
				}
			}
		};
	}

	/**
	 * Synchronized so concurrent first calls create only one instance and one writer thread.
	 */
	public static synchronized CacheUpdater getInstance()
	{
		if (instance == null)
			instance = new CacheUpdater(TimeProvider.DEFAULT);

		return instance;
	}

	public void suspend()
	{
		writer.close();
	}

	public void resume()
	{
		writer.recordActivity();
		if (writer.reopen())
			start();
	}

	/**
	 * Queues the onSuccess task; when the key is no longer the current series key
	 * once it ran, the onFailure task is executed as well.
	 */
	public void submit(Runnable onSuccess, Runnable onFailure, DatasetKey key)
	{
		Runnable wrapped = wrapTask(onSuccess, onFailure, key);

		// Writes for a key that is not the current one, or made while under 25 MiB free, go
		// through the urgent path.
		if (isCurrent(key) && !hasInsufficientSpace())
			writer.scheduleWrite(wrapped);
		else
			writer.scheduleUrgentWrite(wrapped);
	}

	/** Combine the two. */
	private Runnable wrapTask(final Runnable task, final Runnable fallback, final DatasetKey key)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				task.run();
				// The key is compared when the task runs, not when it was submitted, so a series
				// change in between triggers the fallback.
				if (!isCurrentKey(CacheUpdater.this, key))
					fallback.run();
			}
		};
	}

	/**
	 * Remembers the key of the latest loaded multi-frame series and clears the
	 * pending writes when that key changes.
	 */
	public void onImageLoaded(ImageSeries series)
	{
		// Nothing changes when the cache is disabled or the series is single-frame.
		if (!isEnabled() || !ImageSeriesUtils.isMultiFrame(series)) 
			return;

		DatasetKey previous = (DatasetKey)pendingKey.get();
		pendingKey.set(series.createSeriesHandle());
		// On the first multi-frame series previous is null, so the queue is cleared then too.
		if (!((DatasetKey)pendingKey.get()).equals(previous))
			writer.clearQueue();
	}

	private boolean isCurrent(DatasetKey key)
	{
		// A null key is never current.
		return key != null && key.equals(pendingKey.get());
	}

	/**
	 * Whether series can be stored locally.
	 */
	private static boolean isEnabled()
	{
		return AccessControl.getInstance().isCacheEnabled();
	}

	/**
	 * Whether less than the minimum free space is left in the cache.
	 */
	private static boolean hasInsufficientSpace() 
	{
		return !AccessControl.getInstance().hasFreeSpace((long) MIN_FREE_SPACE);
	}

	public static DeferredWriteQueue getWriter(CacheUpdater updater)
	{
		return updater.writer;
	}

	public static boolean isCurrentKey(CacheUpdater updater, DatasetKey key)
	{
		return updater.isCurrent(key);
	}
}
