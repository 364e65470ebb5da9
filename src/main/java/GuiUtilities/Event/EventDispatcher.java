package GuiUtilities.Event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.common.collect.Maps;

/**
 * Fires events to the {@link EventListener}s registered for their type. A listener registered
 * for a type receives the events of that type and of its subtypes. Listeners may be added and
 * removed from any thread, also while an event is fired. What a listener throws goes to the
 * exception handler, which by default throws it on.
 */
public class EventDispatcher
{
    /**
     * Guarded by itself. The linked order means receivers are called by the order their types were
     * first registered, then in order of adding.
     */
    private final Map<Class, List<EventListener>> mListeners = Maps.newLinkedHashMap();
    private volatile ExceptionHandler mExceptionHandler = ExceptionHandler.THROWING_HANDLER;

    public void setExceptionHandler(ExceptionHandler exceptionHandler)
    {
        mExceptionHandler = exceptionHandler;
    }

    public void addListener(Class eventType, EventListener listener)
    {
        synchronized (mListeners)
        {
            List<EventListener> listeners = mListeners.get(eventType);
            if (listeners == null)
            {
                listeners = new CopyOnWriteArrayList<EventListener>();
                mListeners.put(eventType, listeners);
            }
            listeners.add(listener);
        }
    }

    public void removeListener(Class eventType, EventListener listener)
    {
        synchronized (mListeners)
        {
            List<EventListener> listeners = mListeners.get(eventType);
            if (listeners != null)
            {
                listeners.remove(listener);
            }
        }
    }

    public void fireEvent(EventObject event)
    {
        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners without blocking. Changes take effect from the next event. A listener
        // registered under two matching types receives the event twice.
        List<EventListener> receivers = new ArrayList<EventListener>();
        synchronized (mListeners)
        {
            for (Map.Entry<Class, List<EventListener>> entry : mListeners.entrySet())
            {
                // Matches subtypes too, so a listener registered for EventObject receives every
                // event.
                if (entry.getKey().isInstance(event))
                {
                    receivers.addAll(entry.getValue());
                }
            }
        }
        for (EventListener listener : receivers)
        {
            try
            {
                listener.eventReceived(event);
            }
            catch (RuntimeException e)
            {
                // Only RuntimeExceptions are caught. The extra exception records where the event
                // was fired. If the handler throws, as the default does, the remaining listeners
                // are not called.
                mExceptionHandler.handleException(event, "Listener " + listener + " failed on " + event, e,
                    new Exception("Event fired here"));
            }
        }
    }
}
