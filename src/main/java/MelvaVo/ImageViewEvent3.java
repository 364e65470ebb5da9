package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * The ImageView is stored as the event source, and getImageView casts it back.
 */
public class ImageViewEvent3 extends EventObject {
   
   public ImageViewEvent3(ImageView imageView) {
      super(imageView);
   }

   public ImageView getImageView() {
      return (ImageView)getSource();
   }
}
