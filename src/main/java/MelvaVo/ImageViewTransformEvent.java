/*
 * Event that carries nothing but the ImageView passed as its source.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class ImageViewTransformEvent extends EventObject {
   public ImageViewTransformEvent(ImageView view) {
      super(view);
   }
}
