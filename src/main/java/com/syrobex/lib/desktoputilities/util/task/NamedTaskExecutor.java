package com.syrobex.lib.desktoputilities.util.task;

/**
 * Runs named tasks.
 */
public interface NamedTaskExecutor
{
	/**
	 * @param progressMessage what the user is shown while the task runs
	 */
	void executeTask(SimpleNamedTask task, Object item, String progressMessage);
}
