package MelvaVo;

import java.util.EventObject;

/**
 * The event source is the ToolContext; getModel casts it back.
 */
public class ModelChangeEvent2 extends EventObject
{
    private final boolean selected;

    public ModelChangeEvent2(ToolContext toolContext, boolean flag)
    {
        super(toolContext);
        selected = flag;
    }

    public boolean getSelected()
    {
        return selected;
    }

    public ToolContext getModel()
    {
        return (ToolContext)getSource();
    }
}
