/*
 * Runs tasks for registered streaming images on a bounded thread pool. Each image keeps its own
 * queue, so its tasks run in arrival order on at most one pool thread at a time. addTask blocks
 * through the blocking strategy until the summed size of queued tasks fits under the cap. The exit
 * handler then queues the task for its image, adds its size to the shared total and starts a
 * runner if no runner holds that queue. A runner drains the queue, reports failures and
 * imageUpdated to the image's listener, then releases the queue, re-checks it and wakes blocked
 * callers.
 */
package com.syrobex.lib.waveletclient;

import com.google.common.base.Preconditions;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections.Predicate;

public final class StreamingImageTaskExecutor {

	/**
	 * Default cap on the summed sizes of queued tasks: 2 * 1024 * 1024 = 2,097,152 bytes, used by
	 * the no-argument constructor behind getInstance.
	 */
	private static final long MAXIMUM_TASK_SIZE_IN_BYTES = 2 * 1024 * 1024;

	private static final int EXECUTOR_THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;

	/**
	 * Lazily created shared executor; createInstance and the public constructor build separate
	 * executors that leave it untouched.
	 */
	private static StreamingImageTaskExecutor mInstance = null;

	/**
	 * Maps each registered IncomingStreamingImage to its work queue; registerImage adds entries
	 * and queuing a close task removes them.
	 */
	private final ConcurrentMap mStreamingImageWorkQueueMap;
	private final Executor mThreadPool;

	/**
	 * Sum of getSize over tasks placed in work queues and not yet polled; raised in
	 * addTaskToWorkQueue and lowered in executeTasks just before each task runs.
	 */
	private final AtomicLong mTotalSizeOfAllTasks;
	private final long mMaximumSizeOfAllTasks;

	/**
	 * Gate used by addTask: the predicate decides whether a task fits, and threadCleanup calls
	 * notifyBlocked so waiting callers re-check it once a runner has drained its queue.
	 */
	private final StreamingImageBlockingStrategy mTaskSpaceBlocker = new LockStreamingImageBlockingStrategy(new Predicate() {
		@Override
		public boolean evaluate(Object streamingImageTask) {
			StreamingImageTask task = (StreamingImageTask) streamingImageTask;
			// A task may always pass when nothing is queued, so a single task whose size alone
			// reaches the cap still passes this check.
			long total = mTotalSizeOfAllTasks.get();
			// Example: with the default cap and 2,000,000 bytes queued, a 100,000-byte task waits
			// because 2,100,000 is not below 2,097,152, while a 97,151-byte task passes.
			return total == 0 || total + task.getSize() < mMaximumSizeOfAllTasks;
		}
	});

	private StreamingImageTaskExecutor() {
		this(MAXIMUM_TASK_SIZE_IN_BYTES);
	}

	public StreamingImageTaskExecutor(long maximumSizeOfAllTasks) {
		// Thread count defaults to the number of available processors.
		this(maximumSizeOfAllTasks, Runtime.getRuntime().availableProcessors());
	}

	private StreamingImageTaskExecutor(long maximumSizeOfAllTasks, int nThreads) {
		mTotalSizeOfAllTasks = new AtomicLong(0);
		mStreamingImageWorkQueueMap = new ConcurrentHashMap();
		mMaximumSizeOfAllTasks = maximumSizeOfAllTasks;

		mThreadPool = new BoundedExecutor(nThreads);
	}

	public static StreamingImageTaskExecutor createInstance(long maximumSizeOfAllTasks, int nThreads) {
		return new StreamingImageTaskExecutor(maximumSizeOfAllTasks, nThreads);
	}

	public static StreamingImageTaskExecutor getInstance() {
		if (mInstance == null) {
			mInstance = new StreamingImageTaskExecutor();
		}
		return mInstance;
	}

	/**
	 * A second registration of the same image throws IllegalStateException and keeps the first
	 * queue; a null image or listener makes checkNotNull throw while the queue is built.
	 */
	public void registerImage(IncomingStreamingImage streamingImage, StreamingImageTaskExecutorListener listener) {
		StreamingImageWorkQueue queue = new StreamingImageWorkQueue() {

			private final IncomingStreamingImage mStreamingImage;
			private final StreamingImageTaskExecutorListener mListener;
			private final ConcurrentLinkedQueue mTaskQueue;
			private final AtomicBoolean mAssigned;
			private final AtomicBoolean mHasExceptionOccurred;

			{
				mStreamingImage = Preconditions.checkNotNull(streamingImage);
				mListener = Preconditions.checkNotNull(listener);
				mTaskQueue = new ConcurrentLinkedQueue();
				mAssigned = new AtomicBoolean(false);
				mHasExceptionOccurred = new AtomicBoolean(false);
			}

			public IncomingStreamingImage getImage() {
				return mStreamingImage;
			}

			public StreamingImageTask getNextTask() {
				return (StreamingImageTask) mTaskQueue.poll();
			}

			// Returns true only when the flag actually changes, so when two callers set it to true
			// only the first gets true; queueTaskRunner and threadCleanup depend on this.
			public boolean setAssigned(boolean assigned) {
				return mAssigned.getAndSet(assigned) != assigned;
			}

			public StreamingImageTaskExecutorListener getListener() {
				return mListener;
			}

			public boolean isTaskListEmpty() {
				return mTaskQueue.isEmpty();
			}

			public void addTask(StreamingImageTask task) {
				mTaskQueue.offer(task);
			}

			public void exceptionOccurred() {
				mHasExceptionOccurred.compareAndSet(false, true);
			}

			public boolean hasExceptionOccurred() {
				return mHasExceptionOccurred.get();
			}
		};

		boolean queueSuccess = mStreamingImageWorkQueueMap.putIfAbsent(streamingImage, queue) == null;
		if (!queueSuccess) {
			throw new IllegalStateException("Streaming image " + streamingImage + " already indexed.");
		}
	}

	/**
	 * May block the caller until the task fits under the size cap; the exit handler then passes it
	 * to addTaskToWorkQueue.
	 */
	public void addTask(StreamingImageTask task) {
		mTaskSpaceBlocker.blockUntilFreeSpace(task, createOnReturnHandler());
	}

	private BlockingStrategyExitHandler createOnReturnHandler() {
		return new BlockingStrategyExitHandler() {
			public void onReturn(StreamingImageTask task) {
				addTaskToWorkQueue(task);
			}

			@Override
			public void onReturn(Object streamingImageTask) {
				onReturn((StreamingImageTask) streamingImageTask);
			}
		};
	}

	private void addTaskToWorkQueue(StreamingImageTask task) {
		// Tasks whose image was never registered, or was already closed, are dropped here and
		// never counted in the total.
		StreamingImageWorkQueue queue = (StreamingImageWorkQueue) mStreamingImageWorkQueueMap.get(task.getImage());
		if (queue == null) {
			return;
		}

		// The registration is removed before the close task is queued, so later tasks for this
		// image are dropped while the close task itself still runs.
		if (isClosingTask(task)) {
			mStreamingImageWorkQueueMap.remove(task.getImage());
		}

		queue.addTask(task);
		mTotalSizeOfAllTasks.getAndAdd(task.getSize());
		queueTaskRunner(queue);
	}

	private static boolean isClosingTask(StreamingImageTask task) {
		return task instanceof StreamingImageCloseTask;
	}

	private void queueTaskRunner(StreamingImageWorkQueue queue) {
		if (queue.isTaskListEmpty()) {
			return;
		}

		// Only the caller that flips the flag from false to true submits a runner; otherwise the
		// current runner picks the task up while draining or in threadCleanup's re-check.
		if (!queue.setAssigned(true)) {
			return;
		}

		mThreadPool.execute(new Runnable() {

			private final StreamingImageWorkQueue mWorkQueue;

			{
				mWorkQueue = queue;
			}

			@Override
			public void run() {
				Thread.currentThread().setPriority(EXECUTOR_THREAD_PRIORITY);

				// A false return from setOwnerThread aborts this runner with IllegalStateException
				// before any task runs.
				if (!mWorkQueue.getImage().setOwnerThread(Thread.currentThread())) {
					throw new IllegalStateException("Detected one thread too many running tasks on this image: " + getImageInfo(mWorkQueue.getImage()));
				}

				try {
					executeTasks(mWorkQueue);
				} finally {
					// Runs even when executeTasks throws.
					threadCleanup(mWorkQueue);
				}
			}
		});
	}

	private void threadCleanup(StreamingImageWorkQueue queue) {
		queue.getImage().setOwnerThread(null);

		// The flag must flip from true to false; finding it already false throws.
		if (!queue.setAssigned(false)) {
			throw new IllegalStateException("unassigned failed for the work queue");
		}

		// Re-checks for tasks added after the drain loop ended but before unassignment, then wakes
		// callers blocked in addTask because the total has dropped.
		queueTaskRunner(queue);
		mTaskSpaceBlocker.notifyBlocked();
	}

	/**
	 * Each task's size is released before it runs, so its space frees even if it throws; a
	 * Throwable is recorded on the queue and passed to the listener, and if the listener also
	 * throws, both are printed and draining continues.
	 */
	private void executeTasks(StreamingImageWorkQueue queue) {
		for (;;) {
			try {
				StreamingImageTask task = queue.getNextTask();
				if (task == null) {
					break;
				}

				mTotalSizeOfAllTasks.getAndAdd(-task.getSize());
				task.execute();
			} catch (Throwable e) {
				queue.exceptionOccurred();
				try {
					queue.getListener().handleException(e);
				} catch (Throwable t) {
					DebugManager.getDefault().printException("Exception thrown", t);
					DebugManager.getDefault().printException("While trying to handle exception", e);
				}
			}
		}
		// Called once per drain, after poll returns null.
		notifyImageUpdated(queue);
	}

	private static void notifyImageUpdated(StreamingImageWorkQueue queue) {
		queue.getListener().imageUpdated(queue);
	}

	private static String getImageInfo(IncomingStreamingImage image) {
		// identityHashCode tells apart distinct image objects that share an image id.
		return "image id: " + image.getImageId() + " (" + System.identityHashCode(image) + ")";
	}

	/**
	 * Read-only view of a work queue handed to listeners through imageUpdated.
	 */
	public interface StreamingImageWorkQueueProvider {
		public IncomingStreamingImage getImage();
		public boolean hasExceptionOccurred();
	}

	// Per-image task queue, run by at most one pool thread at a time
	private interface StreamingImageWorkQueue extends StreamingImageWorkQueueProvider {
		public StreamingImageTask getNextTask();
		public boolean setAssigned(boolean assigned);
		public StreamingImageTaskExecutorListener getListener();
		public boolean isTaskListEmpty();
		public void addTask(StreamingImageTask task);
		public void exceptionOccurred();
	}
}
