package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * Event carrying a position in an {@link ImageView}.
 */
public class ImageViewPositionEvent extends EventObject {
   private final double x;
   private final double y;

   /**
    * @param view The source view
    * @param centerX The x-coordinate of the position.
    * @param centerY The y-coordinate of the position.
    */
   public ImageViewPositionEvent(ImageView view, double centerX, double centerY) {
      // EventObject rejects a null source with IllegalArgumentException.
      super(view);
      x = centerX;
      y = centerY;
   }

   /**
    * The constructor accepts only an ImageView as source, so callers get it without casting.
    */
   @Override
   public ImageView getSource() {
      return (ImageView)super.getSource();
   }

   /**
    * @return The x-coordinate of the position.
    */
   public double getX() {
      return x;
   }

   /**
    * @return The y-coordinate of the position.
    */
   public double getY() {
      return y;
   }

}
