package GuiUtilities.Event;

import com.google.common.collect.ImmutableListMultimap;

import java.util.EventObject;

/**
 * Class for registering with instances of {@link EventDispatcher}.
 * The events can be filtered per {@link EventDispatcher}. You cannot
 * be notified when an {@link EventDispatcher} has fired thousands of
 * the same event on the EDT. Instead you will be notified once events
 * stopped being fired and all resulting actions have been handled. This will
 * be called on the Event Dispatch Thread (EDT).
 * @see EventFilter
 * @see EventAggregator.EventAggregatorListener
 */
public class EventAggregatorBuilder
{
    private final EventAggregator.EventAggregatorListener mEventAggregatorListener;
    /**
     * Registrations keep their insertion order, and a repeated dispatcher, type and filter is
     * registered twice.
     */
    private final ImmutableListMultimap.Builder<EventDispatcher, EventFilterPair> mEventFilterMap;

    /**
     * Shared filter used by the two-argument register; it accepts every event, so any event of the
     * registered type notifies.
     */
    private static final EventFilter ACCEPT_EVENT_FILTER = new EventFilter()
    {
        @Override
        public boolean acceptEvent(EventObject eventObject)
        {
            return true;
        }
    };

    public EventAggregatorBuilder(EventAggregator.EventAggregatorListener dispatcherListener)
    {
        mEventAggregatorListener = dispatcherListener;
        mEventFilterMap = ImmutableListMultimap.builder();
    }

    /**
     * Registers an event dispatcher to this class for a specific subclass of
     * {@link EventObject}
     * @param eventDispatcher
     * @param typeOfEventToExpect the subclass of {@link EventObject} to expect
     */
    public void register(EventDispatcher eventDispatcher, Class typeOfEventToExpect)
    {
        register(eventDispatcher, typeOfEventToExpect, ACCEPT_EVENT_FILTER);
    }

    /**
     * Registers an event dispatcher to this class for a specific subclass of EventObject.
     * Only if the given filter accepts the event object is the aggregator listener invoked
     * @param eventDispatcher
     * @param typeOfEventToExpect the subclass of {@link EventObject} to expect
     * @param eventFilter the filter that should be applied on any {@link EventObject} subclass fired by the eventDispatcher
     */
    public void register(EventDispatcher eventDispatcher, Class typeOfEventToExpect, EventFilter eventFilter)
    {
        // Nothing is registered with the dispatcher yet; that only happens in build.
        mEventFilterMap.put(eventDispatcher, new EventFilterPair(typeOfEventToExpect, eventFilter));
    }

    /**
     * Creates the event aggregator instance after filters have been registered with
     * the builder.
     * @return the aggregator initialized
     */
    public EventAggregator build()
    {
        // Each call builds a new aggregator that registers its own listeners, so calling build
        // twice notifies the listener from both.
        return new EventAggregator(mEventFilterMap.build(), mEventAggregatorListener);
    }
}
