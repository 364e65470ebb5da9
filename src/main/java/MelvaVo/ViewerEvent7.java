package MelvaVo;

import java.util.EventObject;

/**
 * Event notification.
 */
public class ViewerEvent7 extends EventObject
{
    /**
     * Constructs with specified source.
     */
    public ViewerEvent7(Object source)
    {
        // EventObject throws IllegalArgumentException for a null source.
        super(source);
    }
}
