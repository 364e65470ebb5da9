package MelvaVo;

import java.util.EventObject;

/**
 * The event's source is the viewer window (a ToolContext) passed in.
 */
public class ViewerEvent extends EventObject {
   public ViewerEvent(ToolContext viewer)
   {
      super(viewer);
   }

   public ToolContext getViewer()
   {
      return (ToolContext) getSource();
   }
}
