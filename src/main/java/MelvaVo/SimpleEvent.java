package MelvaVo;

import java.util.EventObject;

/**
 * Class defines a basic empty event.
 */
public class SimpleEvent extends EventObject
{
    /**
     * Constructs a SimpleEvent.
     *
     * @param source Source of the event.
     */
    public SimpleEvent(Object source)
    {
        // EventObject throws IllegalArgumentException for a null source.
        super(source);
    }
}
