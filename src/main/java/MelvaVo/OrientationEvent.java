package MelvaVo;

import java.util.EventObject;

/**
 * A thumbnail navigator setting of the session changed; its source is the navigator model's
 * property (the display orientation, or whether only relevant studies show).
 */
public class OrientationEvent extends EventObject
{
    /**
     * The source is the changed property itself, not the model or the session.
     */
    public OrientationEvent(Object property)
    {
        super(property);
    }
}
