/*
 * Immutable pair of an event class and the filter that EventAggregator wraps into one registered
 * listener for that class on a dispatcher.
 */
package GuiUtilities.Event;

public class EventFilterPair
{
    private final Class mEventType;
    private final EventFilter mEventFilter;

    public EventFilterPair(Class eventType, EventFilter eventFilter)
    {
        mEventType = eventType;
        mEventFilter = eventFilter;
    }

    public Class getEventType()
    {
        return mEventType;
    }

    public EventFilter getEventFilter()
    {
        return mEventFilter;
    }
}
