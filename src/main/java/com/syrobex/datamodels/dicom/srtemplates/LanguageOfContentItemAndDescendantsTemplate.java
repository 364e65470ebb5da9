/*
 * Defines one shared SR template instance: a mandatory coded language item with an optional coded
 * country item nested inside it. Two getters read those values back from a filled template
 * instance. They find each value by the row number assigned in the constructor, so renumbering a
 * row also means changing the matching getter.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.RelationshipType.HAS_CONCEPT_MOD;
import static com.syrobex.datamodels.dicom.sr.ValueType.CODE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

public class LanguageOfContentItemAndDescendantsTemplate extends DefaultSrTemplate {

  public static final LanguageOfContentItemAndDescendantsTemplate LanguageOfContentItemAndDescendants =
      new LanguageOfContentItemAndDescendantsTemplate();

  private LanguageOfContentItemAndDescendantsTemplate() {
    // Row 2 is passed inside row 1's call, which makes the country a child of the language item.
    // The second argument goes from 0 to 1 to match that nesting depth.
    super("1204", "LanguageOfContentItemAndDescendants", SrTemplateUtils.item(1,
        0,
        HAS_CONCEPT_MOD,
        CODE,
        CodeSequences.LanguageOfContentItem,
        ONE,
        RequirementType.Mandatory,
        SrTemplateUtils.item(2,
            1,
            HAS_CONCEPT_MOD,
            CODE,
            CodeSequences.CountryOfLanguage,
            ONE,
            RequirementType.UserOption)));
  }

  public CodeSequence getLanguageOfContentItemAndDescendants(SrTemplateInstance instance) {
    return SrTemplateUtils.getCodeSequence(instance, 1);
  }

  public CodeSequence getCountryOfLanguage(SrTemplateInstance instance) {
    return SrTemplateUtils.getCodeSequence(instance, 2);
  }

}
