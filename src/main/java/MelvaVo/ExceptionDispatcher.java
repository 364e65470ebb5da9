/*
 * Routes exceptions raised while events are rebroadcast to the exception handler of the first open
 * session. Its single instance registers itself as its own handler when it is built. Exceptions
 * that ExceptionNotifier reports as known harmless are dropped. When WorkflowService lists no
 * sessions, the throwable is logged with Log.exception instead.
 */
package MelvaVo;

import GuiUtilities.Event.ExceptionHandler;
import GuiUtilities.Event.RebroadcastDispatcher;

import java.util.EventObject;
import java.util.List;

public class ExceptionDispatcher
    extends RebroadcastDispatcher
    implements ExceptionHandler
{
    private static final ExceptionDispatcher instance = new ExceptionDispatcher();
    
    private ExceptionDispatcher()
    {
        setExceptionHandler(this);
    }

    public static ExceptionDispatcher getInstance()
    {
        return instance;
    }
    
    public void handleException(EventObject eventObj, String depth, Throwable t, Exception e)
    {
        if (ExceptionNotifier.isKnownHarmlessException(t))
        {
            return;
        }

        // Handle a default session
        List sessions = WorkflowService.getInstance().getSessions();
        ProtocolRepository session = null;
        // Only the first session gets the exception, even when several are open.
        if (sessions.size() > 0)
        {
            session = (ProtocolRepository) sessions.get(0);
        }
        if (session != null)
        {
            session.getExceptionHandler().handleException(eventObj, depth, t, e);
        }
        else
        {
            // No session available: log the exception directly.
            Log.exception(depth, t);
        }
    }
}
