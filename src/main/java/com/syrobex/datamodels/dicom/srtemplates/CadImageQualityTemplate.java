/*
 * Declares SR template 4014 as a single CODE quality finding at level 0, with three HAS_PROPERTIES
 * children: an assessment code, a quality control standard code and a numeric rating. The getters
 * read the finding from row 1 and the children from rows 2 to 4, using the same literal row
 * numbers given as the first argument of each item call.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

public class CadImageQualityTemplate extends DefaultSrTemplate {

    /**
     * Single shared definition; the private constructor prevents other instances.
     */
    public static final CadImageQualityTemplate CadImageQuality = new CadImageQualityTemplate();

    private CadImageQualityTemplate() {
        // The finding is Mandatory; the assessment and the rating are UserOption; the control
        // standard is UserOptionConditional.
        super("4014", "CadImageQuality",
                item(1, 0, ValueType.CODE, CodeSequences.QualityFinding, ValueMultiplicity.ONE,
                        RequirementType.Mandatory,
                        item(2, 1, RelationshipType.HAS_PROPERTIES, ValueType.CODE,
                                CodeSequences.QualityAssessment, ValueMultiplicity.ONE, RequirementType.UserOption),
                        item(3, 1, RelationshipType.HAS_PROPERTIES, ValueType.CODE,
                                CodeSequences.QualityControlStandard, ValueMultiplicity.ONE,
                                RequirementType.UserOptionConditional),
                        item(4, 1, RelationshipType.HAS_PROPERTIES, ValueType.NUM,
                                CodeSequences.ImageQualityRating, ValueMultiplicity.ONE, RequirementType.UserOption)));
    }

    /**
     * Row 1 is the level-0 finding, so it is read directly with the instance.
     */
    public CodeSequence getQualityFinding(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, 1);
    }

    public CodeSequence getQualityAssessment(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, 2);
    }

    public CodeSequence getQualityControlStandard(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, 3);
    }

    /**
     * Row 4 is a NUM item, so it is read as a Double instead of a code.
     */
    public Double getImageQualityRating(SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, 4);
    }

}
