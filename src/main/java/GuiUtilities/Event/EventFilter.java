package GuiUtilities.Event;

import java.util.EventObject;

/**
 * Implementations of this interface provide filters on
 * {@link EventObject} instances.
 */
public interface EventFilter
{
    /**
     * Returns a value indicating whether the event given should be accepted
     * @param eventObject
     * @return true if the event should invoke the listener, false otherwise
     */
    boolean acceptEvent(EventObject eventObject);
}
