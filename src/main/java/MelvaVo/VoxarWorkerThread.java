package MelvaVo;

import DataStructures.WorkQueue;

import com.syrobex.integration.voxar.VoxarEvents;
import com.syrobex.integration.voxar.VoxarImporter;
import com.syrobex.integration.voxar.VoxarProxy;

/**
 * The single thread that talks to Voxar: takes each BlockingProxyTask from the queue, starts and
 * connects Voxar with the current command line when it is not connected, runs the task and
 * completes it, keeping any failure on the task. Ends when the queue is closed.
 */
public class VoxarWorkerThread extends Thread
{
	private final VoxarImporter importer;
	private final VoxarEvents events;
	private final WorkQueue workQueue;
	/**
	 * Set from other threads and read by the worker. Volatile, so the next connect sees the latest
	 * value. A running Voxar keeps its old command line until it is started again.
	 */
	private volatile String commandLine;
	private VoxarProxy proxy;

	public VoxarWorkerThread(VoxarImporter importer, VoxarEvents events, WorkQueue workQueue)
	{
		super("Voxar3D worker");
		// Daemon, so a worker waiting on the queue does not keep the JVM alive.
		setDaemon(true);
		this.importer = importer;
		this.events = events;
		this.workQueue = workQueue;
	}

	public void setCommandLine(String commandLine)
	{
		this.commandLine = commandLine;
	}

	@Override
	public void run()
	{
		while (true)
		{
			Object work = workQueue.getWork();
			if (work == WorkQueue.SHUTDOWN_CONSUMER)
			{
				return;
			}
			BlockingProxyTask task = (BlockingProxyTask) work;
			try
			{
				task.run(connectedProxy());
			}
			catch (Throwable t)
			{
				task.setFailure(t);
			}
			finally
			{
				// Runs on success and on failure, so whoever waits on the task is always released.
				task.complete();
			}
		}
	}

	private VoxarProxy connectedProxy() throws Throwable
	{
		if (proxy == null)
		{
			proxy = new VoxarProxy();
		}
		if (!proxy.isConnected())
		{
			if (commandLine == null)
			{
				proxy.start();
			}
			else
			{
				proxy.start(commandLine);
			}
			proxy.connect(importer, events);
		}
		return proxy;
	}
}
