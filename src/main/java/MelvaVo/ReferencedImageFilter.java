/*
 * Prunes a tree of CAD findings. filter maps each detection's code to its referenced images, then
 * walks the tree and detaches any single-image finding or rendering-intent axis whose images are
 * all referenced under its code. Returning false from the descend checks stops the walker from
 * entering a detached node. A SeriesProcessor is run on each node as the walk leaves it.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReferencedImageFilter
      extends ElementTreeWalker {
   private final Map imagesByCode;

   public static void filter(List computeAids, TreeNode root) {
      Map aids = new HashMap();
      Iterator iterator = computeAids.iterator();

      while(iterator.hasNext()) {
         CadDetection aid = (CadDetection)iterator.next();
         // A later detection with the same code replaces the image list of an earlier one.
         aids.put(aid.getCode(), aid.getReferencedImages());
      }

      (new ReferencedImageFilter(aids)).walk(root);
   }

   public ReferencedImageFilter(Map imagesByCode) {
      this.imagesByCode = imagesByCode;
   }

   @Override
   public void onNodeExit(TreeNode node) {
      (new SeriesProcessor()).walk(node);
   }

   @Override
   public boolean shouldDescendGroup(CadSingleImageFinding group) {
      // A single-image finding has exactly one referenced image, so it is pruned when its code's
      // list contains that image.
      return !this.isReferenced(group.getCodeSequence(), Arrays.asList(new ReferencedImageIdentifier[]{group.getRenderingIntent().getReferencedImage()}));
   }

   @Override
   public boolean shouldDescendAxis(RenderingIntentSequence axis) {
      HashSet images = new HashSet();
      Iterator iterator = axis.getFindings().iterator();

      while(iterator.hasNext()) {
         CadSingleImageFinding view = (CadSingleImageFinding)iterator.next();
         images.add(view.getRenderingIntent().getReferencedImage());
      }

      // All findings' images must be referenced, and duplicates collapse in the set. An axis with
      // no findings yields an empty set, which containsAll accepts, so that axis is removed
      // whenever its code has any entry.
      return !this.isReferenced(axis.getCodeSequence(), images);
   }

   private boolean isReferenced(CodeSequence code, Collection images) {
      // A code absent from the map keeps the node.
      List referenced = (List)this.imagesByCode.get(code);
      if(referenced == null) {
         return false;
      } else if(referenced.containsAll(images)) {
         // Side effect: the walker's current node is detached before the caller is told not to
         // descend.
         this.currentNode.removeFromParent();
         return true;
      } else {
         return false;
      }
   }
}
