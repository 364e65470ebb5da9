/*
 * Describes one shared SR template that holds breast composition as a coded value at row 1 or row
 * 4. It also holds a percent glandular tissue number at row 2, which has an optional coded child
 * at row 3. The getters read these values back from an instance by row number.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_INFERRED_FROM;
import static com.syrobex.datamodels.dicom.sr.ValueType.CODE;
import static com.syrobex.datamodels.dicom.sr.ValueType.NUM;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

public class MammoCadBreastCompositionTemplate extends DefaultSrTemplate {

  public static final MammoCadBreastCompositionTemplate MammoCadBreastComposition =
      new MammoCadBreastCompositionTemplate();

  private MammoCadBreastCompositionTemplate() {
    // Rows 1 and 4 declare the same concept code. getBreastComposition treats them as alternatives
    // and prefers row 1.
    super("4007", "MammoCadBreastComposition", 
        item(1, 0, CODE, CodeSequences.BreastComposition, ONE, RequirementType.MandatoryConditional),
        item(2, 0, NUM, CodeSequences.PercentGlandularTissue, ONE, RequirementType.MandatoryConditional,
            item(3, 1, R_INFERRED_FROM, CODE, ONE, RequirementType.UserOption)),
        item(4, 0, CODE, CodeSequences.BreastComposition, ONE, RequirementType.MandatoryConditional));
  }

  public CodeSequence getBreastComposition(SrTemplateInstance instance) {
    // Returns row 1's code when there is one and otherwise returns whatever row 4 yields. The
    // result is therefore null only when neither row yields a code.
    CodeSequence code = SrTemplateUtils.getCodeSequence(instance, 1);
    if (code != null) {
      return code;
    }
    else {
      return SrTemplateUtils.getCodeSequence(instance, 4);
    }
  }

  public Double getPercentGlandularTissue(SrTemplateInstance instance) {
    return SrTemplateUtils.getDouble(instance, 2);
  }

}
