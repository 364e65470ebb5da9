package MelvaVo;

import java.util.EventObject;

/**
 * The source must be a RenderContext. EventObject rejects a null source with
 * IllegalArgumentException.
 */
public class ViewerEvent2 extends EventObject
{
    public ViewerEvent2(final RenderContext source) {
        super(source);
    }
}
