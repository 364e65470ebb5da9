package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Map key for an image and its frame index. The equals/hashCode methods look only at the image id, so the frame
 * index is ignored when comparing keys.
 */
public class ImageIndexKey {
   private final ImageId imageId;
   /**
    * Not part of equality, so two frames of the same image are equal keys. A later put replaces
    * the earlier one.
    */
   private final int frameIndex;

   public ImageIndexKey(ImageId id, int frameIndex) {
      this.imageId = id;
      this.frameIndex = frameIndex;
   }

   public ImageId getImageId() {
      return imageId;
   }

   public int getFrameIndex() {
      return frameIndex;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof ImageIndexKey)) {
         return false;
      }
      ImageIndexKey ref = (ImageIndexKey)o;
      // imageId must be non-null, or equals and hashCode throw NullPointerException.
      return imageId.equals(ref.imageId);
   }

   @Override
   public int hashCode() {
      return imageId.hashCode();
   }

   @Override
   public String toString() {
      return getClass().getName() + ": " + imageId + "(" + frameIndex + ")";
   }

}
