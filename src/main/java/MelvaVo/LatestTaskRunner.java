/*
 * Keeps only the newest background task: starting either kind of task through the
 * CallableTaskFactory first cancels the previously started one.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.TaskController;

public class LatestTaskRunner
{
	private TaskController currentTask;

	private CallableTaskFactory taskFactory;

	public LatestTaskRunner(final TemplateManager templateManager)
	{
		taskFactory = new CallableTaskFactory(templateManager);
	}

	public void runTask(final BackgroundTask backgroundTask, final CancellableCallListener resultHandler)
	{
		cancelCurrent();
		currentTask = taskFactory.executeTask(backgroundTask, resultHandler);
	}

	public void runTask(final String name, final BackgroundTask once, final BackgroundTask perItem,
			final TaskCallback resultHandler)
	{
		cancelCurrent();
		currentTask = taskFactory.executeCombinedTask(name, once, perItem, resultHandler);
	}

	public void cancelCurrent()
	{
		// The reference is kept after cancelling, so a later call cancels the same controller
		// again.
		if (currentTask != null)
		{
			currentTask.cancel();
		}
	}
}
