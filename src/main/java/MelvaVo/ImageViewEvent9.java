package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * Event sourced from an ImageView; null throws IllegalArgumentException.
 */
public class ImageViewEvent9 extends EventObject {
   public ImageViewEvent9(ImageView view) {
      super(view);
   }
}
