/*
 * Timer task that, when it fires, hands a runnable to its owner's EventThreadInvoker. The runnable
 * logs and triggers the owner's refresh only while the owner's requestedImages set is empty.
 */
package MelvaVo;

import java.util.TimerTask;

public class DisconnectTimerTask extends TimerTask
{
	public final ImageStreamingState owner;

	public DisconnectTimerTask(ImageStreamingState owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		ImageStreamingState.executor(owner).invoke(
			new Runnable()
			{
				public final DisconnectTimerTask task = DisconnectTimerTask.this;

				@Override
				public void run()
				{
					// The emptiness check runs inside the invoked runnable, not on the timer
					// thread, so any requested key found there at that point stops the disconnect.
					if (!ImageStreamingState.requestedImages(task.owner).isEmpty())
					{
						return;
					}

					ImageStreamingState.logMessage(task.owner, "Disconnecting after timer task expired.");

					ImageStreamingState.triggerRefresh(task.owner);
				}

			});
	}

}
