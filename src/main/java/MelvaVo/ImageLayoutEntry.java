package MelvaVo;

import java.awt.Rectangle;

/**
 * The layout of one image: its bounds and the crop mode they were computed with.
 */
public class ImageLayoutEntry {
   private final Rectangle bounds;
   private final CropMode status;

   /**
    * The rectangle is stored, not copied, so later changes to it change this entry.
    */
   public ImageLayoutEntry(Rectangle bounds, CropMode status) {
      this.bounds = bounds;
      this.status = status;
   }

   public Rectangle getBounds() {
      return bounds;
   }

   public CropMode getStatus() {
      return status;
   }
}
