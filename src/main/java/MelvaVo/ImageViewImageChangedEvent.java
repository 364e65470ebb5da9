/*
 * Event that carries only an ImageView, as its source; getImageView returns it typed.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class ImageViewImageChangedEvent extends EventObject {
   
   public ImageViewImageChangedEvent(ImageView imageView) {
      super(imageView);
   }

   public ImageView getImageView() {
      return (ImageView)getSource();
   }
}
