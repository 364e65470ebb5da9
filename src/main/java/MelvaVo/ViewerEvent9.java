package MelvaVo;

import java.util.EventObject;

public class ViewerEvent9 extends EventObject {

   private final DisplayItemSource payload;

   public ViewerEvent9(Viewer context, DisplayItemSource payload) {
      super(context);
      this.payload = payload;
   }

   public Viewer getViewer() {
      // The source is always the Viewer given to the constructor, so this cast holds.
      return (Viewer) getSource();
   }

   public DisplayItemSource getPayload() {
      return payload;
   }

}
