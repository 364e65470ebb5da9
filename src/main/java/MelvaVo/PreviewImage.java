/*
 * Immutable holder that ties a preview id to its rendered image, its width and height, and its x
 * and y scale factors.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.awt.image.RenderedImage;

public class PreviewImage {
   private final String previewId;
   private final RenderedImage image;
   private final int width;
   private final int height;
   private final double scaleX;
   private final double scaleY;

   public PreviewImage(String previewId, RenderedImage image, int width, int height, double scaleX, double scaleY) {
      // Only the id and the image are checked: a blank id or a null image throws
      // IllegalArgumentException. Width, height and scales are stored as given, including zero or
      // negative values.
      if(StringCheck.isStringBlank(previewId)) {
         throw new IllegalArgumentException("Invalid preview image id: " + previewId);
      } else if(image == null) {
         throw new IllegalArgumentException("Null image");
      } else {
         this.previewId = previewId;
         this.image = image;
         this.width = width;
         this.height = height;
         this.scaleX = scaleX;
         this.scaleY = scaleY;
      }
   }

   public String getPreviewId() {
      return this.previewId;
   }

   public RenderedImage getImage() {
      return this.image;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public double getScaleX() {
      return this.scaleX;
   }

   public double getScaleY() {
      return this.scaleY;
   }
}
