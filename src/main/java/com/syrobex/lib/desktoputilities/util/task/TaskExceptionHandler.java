package com.syrobex.lib.desktoputilities.util.task;

/**
 * Tells the user that a task failed.
 */
public interface TaskExceptionHandler
{
	/**
	 * GlassPaneExecutor calls this on the event thread, after the glass pane is gone.
	 */
	void handleException(Exception exception, NamedTask task);
}
