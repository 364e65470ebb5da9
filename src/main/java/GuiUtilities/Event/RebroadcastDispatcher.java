package GuiUtilities.Event;

import java.util.EventObject;

/**
 * This class is an {@link EventDispatcher} that will forward any event
 * from an {@link EventDispatcher} to any {@link EventListener} listeners
 * added to it. Through this an object that is an {@link EventListener}
 * and an {@link EventDispatcher} can forward a message to its listeners.
 */
public class RebroadcastDispatcher extends EventDispatcher implements EventListener
{
    @Override
    public void eventReceived(EventObject aEventObject)
    {
        // Forwards the same event object to this dispatcher's own listeners.
        fireEvent(aEventObject);
    }
}
