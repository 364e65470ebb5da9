package MelvaVo;

import java.util.EventObject;

/**
 * Carries only its source and adds nothing to EventObject.
 */
public class ViewerEvent3
        extends EventObject
{
    public ViewerEvent3(Object source)
    {
        super(source);
    }
}
