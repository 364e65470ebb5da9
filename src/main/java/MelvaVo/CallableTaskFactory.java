package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.concurrent.Callable;

/**
 * Runs background tasks off the event thread, their progress shown on the given tracker; the
 * listener hears the outcome on the event thread. Cancelling a task ends its progress.
 */
public class CallableTaskFactory
{
	private final ProgressTrackerProvider trackerProvider;

	/**
	 * The provider's dispose calls onComplete on this tracker, so every task started through this
	 * factory shares and ends the same tracker.
	 */
	public CallableTaskFactory(final TemplateManager progressTracker)
	{
		trackerProvider = new ProgressTrackerProvider()
		{
			@Override
			public TemplateManager getProgressTracker()
			{
				return progressTracker;
			}

			@Override
			public void dispose()
			{
				progressTracker.onComplete();
			}
		};
	}

	public TaskController executeTask(final BackgroundTask task, final CancellableCallListener listener)
	{
		// The task and the listener get the same provider before execution starts.
		task.setContext(trackerProvider);
		listener.setState(trackerProvider);
		return CallableUtilities.execute(task, listener, Invoker.EVENT_THREAD_INVOKER);
	}

	/**
	 * Runs once, then perItem: perItem's result goes to the callback's process, then once's result
	 * to its handleSuccess. An exception of either ends the task.
	 */
	public TaskController executeCombinedTask(final String name, final BackgroundTask once, final BackgroundTask perItem,
			final TaskCallback listener)
	{
		once.setContext(trackerProvider);
		perItem.setContext(trackerProvider);
		listener.setState(trackerProvider);
		return CallableUtilities.execute(new Callable()
		{
			@Override
			public Object call() throws Exception
			{
				Log.trace("Running task " + name);
				// once runs first. If it throws, perItem never runs and process is never called.
				final Object result = once.call();
				final Object partialResult = perItem.call();
				Invoker.EVENT_THREAD_INVOKER.invoke(new Runnable()
				{
					@Override
					public void run()
					{
						listener.process(partialResult);
					}
				});
				// once's result is returned even though perItem ran after it.
				return result;
			}
		}, listener, Invoker.EVENT_THREAD_INVOKER);
	}
}
