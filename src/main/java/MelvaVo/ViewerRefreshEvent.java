/*
 * An event whose source is the ToolContext it was created with; getToolContext casts the source
 * back to that type.
 */
package MelvaVo;

import java.util.EventObject;

public class ViewerRefreshEvent extends EventObject
{
    public ViewerRefreshEvent(ToolContext toolContext)
    {
        super(toolContext);
    }

    public ToolContext getToolContext()
    {
        return (ToolContext) getSource();
    }
}
