/*
 * Holds a code sequence and two code lists, each list passed through CollectionUtilities.finalList
 * when the object is built; the class exposes them only through getters and has no setters.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class FindingContext {
   private final CodeSequence code;
   private final List firstCodes;
   private final List secondCodes;

   public FindingContext(CodeSequence code, List firstCodes, List secondCodes) {
      super();
      this.code = code;
      this.firstCodes = CollectionUtilities.finalList(firstCodes);
      this.secondCodes = CollectionUtilities.finalList(secondCodes);
   }

   public CodeSequence getCode() {
      return this.code;
   }

   public List getFirstCodes() {
      return this.firstCodes;
   }

   public List getSecondCodes() {
      return this.secondCodes;
   }
}
