/*
 * A coded concept for a CAD finding on one image, adding a rendering intent to the code sequence,
 * presentation code and concept name held by CodedConcept.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequence;

public class CadSingleImageFinding extends CodedConcept {

   private final OutlineAnchor renderingIntent;

   public CadSingleImageFinding(CodeSequence codeSequence, PresentationCode code, ImageModel conceptName,
                                   OutlineAnchor renderingIntent) {
      super(codeSequence, code, conceptName);
      this.renderingIntent = renderingIntent;
   }

   public OutlineAnchor getRenderingIntent() {
      return this.renderingIntent;
   }

   @Override
   public String toString() {
      return String.format("%s [RenderingIntent=%s, Algorithm=%s]", this
              .getClass().getSimpleName(), this.getModifier(), this
              .getValue());
   }
}
