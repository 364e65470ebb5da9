package GuiUtilities.Event;

import com.google.common.collect.ImmutableListMultimap;

import java.util.EventObject;

/**
 * Class for receiving notifications on which {@link EventDispatcher} has fired
 * a specific event. The user of this class must be running on the EDT, the calls
 * to {@link EventAggregatorListener#eventReceived()} will also be made on the
 * EDT
 * @see EventAggregatorBuilder
 * @see EventAggregatorListener
 */
public class EventAggregator
{
    private final EventAggregatorListener mEventAggregatorListener;
    private final ImmutableListMultimap<EventDispatcher, EventListenerPair> mEventListenerMap;
    private final EventQueueInvocationCoalescer mInvocationCoalescer;

    public EventAggregator(ImmutableListMultimap<EventDispatcher, EventFilterPair> eventFilterMap,
            EventAggregatorListener eventAggregatorListener)
    {
        mEventAggregatorListener = eventAggregatorListener;
        // The coalescer is created before any listener is registered, so a listener that fires
        // during registration already finds it in place.
        mInvocationCoalescer = new EventQueueInvocationCoalescer(createDispatcherTask());
        // Registration happens in the constructor, so the dispatchers start holding references to
        // this aggregator as soon as it is built; call close to release them.
        mEventListenerMap = registerEventListeners(eventFilterMap);
    }

    /**
     * Each filter pair gets its own listener instance, and the same instance is recorded so that
     * close can remove exactly what was added.
     */
    private ImmutableListMultimap<EventDispatcher, EventListenerPair> registerEventListeners(ImmutableListMultimap<EventDispatcher, EventFilterPair> eventFilterMap)
    {
        ImmutableListMultimap.Builder<EventDispatcher, EventListenerPair> eventListenerMapBuilder = ImmutableListMultimap.builder();
        for (EventDispatcher eventDispatcher : eventFilterMap.keySet())
        {
            for (EventFilterPair eventFilterPair : eventFilterMap.get(eventDispatcher))
            {
                EventListener eventListener = createFilteredEventListener(eventFilterPair.getEventFilter());
                eventDispatcher.addListener(eventFilterPair.getEventType(), eventListener);
                eventListenerMapBuilder.put(eventDispatcher, new EventListenerPair(eventFilterPair.getEventType(), eventListener));
            }
        }
        return eventListenerMapBuilder.build();
    }

    private EventListener createFilteredEventListener(final EventFilter eventFilter)
    {
        return new EventListener()
        {
            @Override
            public void eventReceived(EventObject anEvent)
            {
                // Rejected events never reach the coalescer, so they neither schedule nor count
                // toward a pending notification.
                if (eventFilter.acceptEvent(anEvent))
                {
                    // Many accepted events before the queued task runs collapse into a single
                    // eventReceived call.
                    mInvocationCoalescer.invoke();
                }
            }
        };
    }

    private Runnable createDispatcherTask()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                mEventAggregatorListener.eventReceived();
            }
        };
    }

    public void close()
    {
        // The coalescer is closed first, so a notification already queued on the EDT is dropped
        // even if listener removal below throws.
        mInvocationCoalescer.close();

        for (EventDispatcher eventDispatcher : mEventListenerMap.keySet())
        {
            for (EventListenerPair eventListenerPair : mEventListenerMap.get(eventDispatcher))
            {
                eventDispatcher.removeListener(eventListenerPair.getEventType(), eventListenerPair.getEventListener());
            }
        }
    }

    /**
     * Implementations of this interface can receive notifications that
     * an event dispatcher has fired an event. This can be used when one
     * wants to coalesce events. This will always be called on the EDT.
     * @see EventAggregator
     */
    public interface EventAggregatorListener
    {
        /**
         * Invoked when an event was received
         */
        void eventReceived();
    }

    public static class EventListenerPair
    {
        private final Class mEventType;
        private final EventListener mEventListener;

        public EventListenerPair(Class eventType, EventListener eventListener)
        {
            mEventType = eventType;
            mEventListener = eventListener;
        }

        public Class getEventType()
        {
            return mEventType;
        }

        public EventListener getEventListener()
        {
            return mEventListener;
        }
    }
}
