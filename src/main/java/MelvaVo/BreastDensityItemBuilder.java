/*
 * Collects a code sequence and density values through setters, and build() combines them with the
 * inherited series, image and tool references into a BreastDensityItem.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class BreastDensityItemBuilder extends DicomEntryBase {

   private CodeSequence codeSequence;
   private List densityValues;

   public void setCodeSequence(CodeSequence codeSequence) {
      this.codeSequence = codeSequence;
   }

   public void setDensityValues(List values) {
      this.densityValues = values;
   }

   public BreastDensityItem build() {
      return new BreastDensityItem(seriesRef, imageRef, toolRef, codeSequence, densityValues);
   }

}
