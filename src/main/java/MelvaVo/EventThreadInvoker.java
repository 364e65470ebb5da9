/*
 * Adapts the Invoker contract to the GUI event thread: the shared EVENT_QUEUE_INVOKER passes work
 * to EventQueueUtilities.invokeNowOrLater and thread checks to
 * EventQueueUtilities.ensureEventDispatcherThread.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.tools.lib.concurrent.Invoker;

public interface EventThreadInvoker
    extends Invoker
{
    /**
     * Holds no state, so callers share this one instance.
     */
    EventThreadInvoker EVENT_QUEUE_INVOKER = new EventThreadInvoker()
    {
        @Override // EventThreadInvoker
        public void invoke(final Runnable runnable)
        {
            EventQueueUtilities.invokeNowOrLater(runnable);
        }
        @Override // EventThreadInvoker
        public void ensureEventThread()
        {
            EventQueueUtilities.ensureEventDispatcherThread();
        }
    };
    @Override // Invoker
    void invoke(Runnable runnable);
    void ensureEventThread();
}
