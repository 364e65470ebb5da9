package GuiUtilities.Event;

import java.util.EventObject;

/**
 * Implementations of this interface can listen for
 * the firing of specific {@link EventDispatcher}
 */
public interface EventListener
{
    /**
     * This is called when an event was fired from an
     * {@link EventDispatcher} instance. It's the implementation's
     * decision whether actions should be taken.
     * @param anEventObject
     */
    void eventReceived(EventObject anEventObject);
}
