/*
 * Implements EventThreadInvoker by delegating both running a task and the event-thread check to
 * EventQueueUtilities.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

public class EventQueueInvoker implements EventThreadInvoker
{
	public void invoke(final Runnable runnable) {
		EventQueueUtilities.invokeNowOrLater(runnable);
	}
	
	public void ensureEventThread() {
		EventQueueUtilities.ensureEventDispatcherThread();
	}
}
