/*
 * Holds one layout entry per image ID and serves bounds and crop-status lookups from it. All three
 * methods synchronise on the instance, and an unknown ID yields null.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public class ImageLayoutCache {
   private final Map cache = new HashMap();

   public synchronized Rectangle getBounds(ImageId id) {
      ImageLayoutEntry entry = (ImageLayoutEntry)cache.get(id);
      return entry != null ? entry.getBounds() : null;
   }

   public synchronized CropMode getStatus(ImageId id) {
      ImageLayoutEntry entry = (ImageLayoutEntry)cache.get(id);
      return entry != null ? entry.getStatus() : null;
   }

   public synchronized void put(ImageId id, ImageLayoutEntry status) {
      // Null IDs and entries are rejected, so a null from a getter always means the ID was never
      // stored.
      if (id == null || status == null) {
         throw new IllegalArgumentException("Null argument passed");
      }
      cache.put(id, status);
   }
}
