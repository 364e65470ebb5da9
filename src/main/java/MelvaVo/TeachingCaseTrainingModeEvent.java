package MelvaVo;

import java.util.EventObject;

/**
 * The event source is the ToolContext; getModel casts it back.
 */
public class TeachingCaseTrainingModeEvent extends EventObject
{
    private final boolean selected;

    public TeachingCaseTrainingModeEvent(ToolContext toolContext, boolean flag)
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
        // The cast holds because the constructor only accepts a ToolContext as the source.
        return (ToolContext)getSource();
    }
}
