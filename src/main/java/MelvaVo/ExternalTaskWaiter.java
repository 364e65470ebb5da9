/*
 * Runnable that blocks until an external process ends. It logs the exit status with the owner's
 * task name, marking zero as normal, and then passes the status to the owner's handleExit. Any
 * throwable while waiting or handling is logged, and post-processing stops.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

public class ExternalTaskWaiter
	implements Runnable
{

	public ExternalTaskWaiter(ExternalTask owner, Process process)
	{
		this.owner = owner;
		this.process = process;
	}

	public void run()
	{
		try
		{
			int exitValue = process.waitFor();
			DebugManager.getDefault().printTrace((new StringBuilder()).append("Exit status of ").append(owner.getTaskName()).append(" = ").append(exitValue).append(exitValue != 0 ? "" : " (NORMAL)").toString());
			owner.handleExit(exitValue);
		}
		catch(Throwable ex)
		{
			DebugManager.getDefault().printException((new StringBuilder()).append("Wait for ").append(owner.getTaskName()).append(" was interrupted; no post processing done.").toString(), ex);
		}
	}

	public final Process process;
	public final ExternalTask owner;
}
