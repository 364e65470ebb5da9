/*
 * Holds a one-to-one mapping between two equal-length lists of ImageIds, pairing elements by index
 * and keeping a map in each direction so lookups both ways are direct. Construction rejects
 * mismatched sizes and any repeated source or target. Lookups of unknown IDs throw
 * IllegalArgumentException instead of returning null.
 */
package MelvaVo;

import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.ImageId;

import java.util.List;
import java.util.Map;

public class ImageIdMapping {
   private final Map sourceToTarget = Maps.newHashMap();
   private final Map targetToSource = Maps.newHashMap();

   public ImageIdMapping(List source, List target) {
      buildMappings(source, target);
   }

   private void buildMappings(List source, List target) {
      if(source.size() != target.size()) {
         throw new IllegalArgumentException("Lists of source and target ImageIds have different sizes:  source size " + source.size() + ", target size " + target.size());
      }

      int longestLength = source.size();

      // Example: source [a, b] and target [x, y] give a↔x and b↔y. Source [a, a] passes index 0
      // and throws "Duplicate source" at index 1. The target check runs first, so a pair that
      // repeats both reports the target.
      for(int i = 0; i < longestLength; ++i) {
         ImageId sourceImageId = (ImageId)source.get(i);
         ImageId targetImageId = (ImageId)target.get(i);
         if(targetToSource.containsKey(targetImageId)) {
            throw new IllegalArgumentException("Duplicate target ImageId " + targetImageId);
         }

         if(sourceToTarget.containsKey(sourceImageId)) {
            throw new IllegalArgumentException("Duplicate source ImageId " + sourceImageId);
         }

         targetToSource.put(targetImageId, sourceImageId);
         sourceToTarget.put(sourceImageId, targetImageId);
      }

   }

   public synchronized boolean hasSource(ImageId imageId) {
      return sourceToTarget.containsKey(imageId);
   }

   public synchronized boolean hasTarget(ImageId imageId) {
      return targetToSource.containsKey(imageId);
   }

   public synchronized ImageId mapSourceToTarget(ImageId source) {
      ImageId target = (ImageId)sourceToTarget.get(source);
      if(target == null) {
         throw new IllegalArgumentException("Unknown source image " + source);
      } else {
         return target;
      }
   }

   public synchronized ImageId mapTargetToSource(ImageId target) {
      ImageId source = (ImageId)targetToSource.get(target);
      if(source == null) {
         throw new IllegalArgumentException("Unknown target image " + target);
      } else {
         return source;
      }
   }

   /**
    * Both maps receive one entry per pair, so either map's size gives the pair count.
    */
   public synchronized int size() {
      return sourceToTarget.size();
   }
}
