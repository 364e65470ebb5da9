/*
 * Wraps an allocated short pixel buffer of fixed width and height, together with two tag
 * coordinates, and reads pixels in row-major order. Freeing is deferred while tokens are out.
 * release marks the buffer as released but frees it only when the token pool is empty. Handing
 * back a token through setAttachment after release calls release again, so the return that empties
 * the pool frees the buffer.
 */
package MelvaVo;

public class PixelImageBuffer
{
   private final ShortPixelBuffer buffer;
   
   private final int width;
   private final int height;
   
   private final int tagX;
   private final int tagY;

   private final WeakTokenPool attachment = new WeakTokenPool();
   private boolean released = false;
   
   /**
    * @param buffer2 the image buffer - must be allocated
    */
   public PixelImageBuffer(int width, int height, ShortPixelBuffer buffer2, int tagX, int tagY) {
      if (!buffer2.isAllocated()) {
         throw new IllegalArgumentException("Excepting allocated image data");
      }
      // E.g. a 512x512 image needs exactly 262144 values.
      if (buffer2.size() != width * height) {
         throw new IllegalArgumentException("Image data inconsistent with image dimension");
      }
      this.width = width;
      this.height = height;
      this.buffer = buffer2;
      this.tagX = tagX;
      this.tagY = tagY;
   }
   
   public int getWidth() {
      return width;
   }
   
   public int getHeight() {
      return height;
   }
   
   public void getPixels(int what0, int what1, int seven, short[] eight) {
      // Row-major offset: row what0 times width plus column what1, e.g. row 2, column 3 at width
      // 10 gives 23; seven values go into eight starting at index 0.
      int pos = what0 * width + what1;
      getAllocatedBuffer().getPixelValues(pos, eight, 0, seven);
   }
   
   public void copyPixels(int what0, int what1, int seven, int eight, short[] target, int[] skip) {
      int pos = what0 * width + what1;
      getAllocatedBuffer().copyPixelsToShort(pos, seven, target, 0, 1, eight, 1, skip);
   }

   private ShortPixelBuffer getAllocatedBuffer() {
      if (!buffer.isAllocated()) {
         throw new IllegalStateException("Buffer not allocated");
      }
      return buffer;
   }
   
   public int getTagX() {
      return tagX;
   }
   
   public int getTagY() {
      return tagY;
   }
   
   /**
    * Each call hands out a new token, and the buffer is not freed while any token is out; tokens
    * are given back through setAttachment.
    */
   public synchronized Object getAttachment() {
      return attachment.createToken();
   }

   public synchronized void setAttachment(Object removed) {
      attachment.releaseToken(removed);
      if (released) {
         release();
      }
   }

   public synchronized void release() {
      // Returns at once if the buffer has already been freed.
      if (!buffer.isAllocated()) {
         return;
      }
      released = true;
      if (attachment.isEmpty()) {
         buffer.release();
      }
   }
   
   public synchronized boolean isReleased() {
      return released;
   }
}
