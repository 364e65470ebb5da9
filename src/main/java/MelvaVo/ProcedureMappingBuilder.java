/*
 * Collects a code sequence and lists of added and removed detections, then build() passes them to
 * a new FindingContext. It passes the builder's own list objects, and the code sequence is null
 * unless it was set.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.ArrayList;
import java.util.List;

public class ProcedureMappingBuilder {
   private CodeSequence codeSequence;
   private final List addedItems = new ArrayList();
   private final List removedItems = new ArrayList();

   public void setCodeSequence(CodeSequence codeSequence) {
      this.codeSequence = codeSequence;
   }

   public void addItem(CadDetection item) {
      this.addedItems.add(item);
   }

   public void addRemovedItem(CadDetection item) {
      this.removedItems.add(item);
   }

   public FindingContext build() {
      return new FindingContext(this.codeSequence, this.addedItems, this.removedItems);
   }
}
