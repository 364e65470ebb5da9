/*
 * Callback that receives a failure tied to an event; ProfilingEventQueueInterceptor passes null
 * for the message and the last argument.
 */
package GuiUtilities.Event;

import com.google.common.base.Throwables;

import java.util.EventObject;

public interface ExceptionHandler
{
    void handleException(final EventObject event, final String message, final Throwable t, final Exception canHappenWhereAndWhy);

    public static ExceptionHandler THROWING_HANDLER = new ExceptionHandler()
    {
        @Override
        public void handleException(EventObject event, String message, Throwable t, Exception canHappenWhereAndWhy)
        {
            // Only a RuntimeException or Error is rethrown; a checked throwable returns quietly.
            Throwables.propagateIfPossible(t);
        }
    };
}
