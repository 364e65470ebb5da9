/*
 * Event carrying a display item source, with the viewer it concerns as its source.
 */
package MelvaVo;

import java.util.EventObject;

public class LayoutSequenceStatusEvent extends EventObject {

   private final DisplayItemSource payload;

   public LayoutSequenceStatusEvent(Viewer context, DisplayItemSource payload) {
      super(context);
      this.payload = payload;
   }

   /**
    * The cast holds because the constructor only accepts a Viewer as the source.
    */
   public Viewer getViewer() {
      return (Viewer) getSource();
   }

   public DisplayItemSource getPayload() {
      return payload;
   }

}
