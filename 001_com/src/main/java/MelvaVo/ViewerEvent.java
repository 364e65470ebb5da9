package MelvaVo;

import java.util.EventObject;

/**
 * The event's source is the DataModel2 passed in.
 */
public class ViewerEvent extends EventObject {
   public ViewerEvent(DataModel2 dm)
   {
      super(dm);
   }
}
