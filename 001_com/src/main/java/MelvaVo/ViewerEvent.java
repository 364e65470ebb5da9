package MelvaVo;

import java.util.EventObject;

/**
 * The event's source is the Viewer passed in.
 */
public class ViewerEvent extends EventObject {
   public ViewerEvent(Viewer viewer)
   {
      super(viewer);
   }

   public Viewer getViewer()
   {
      return (Viewer) getSource();
   }
}
