/*
 * Declares SR template 4022 as a COMPOSITE original-source item that includes the language
 * template at level 1, followed by an included observation context template at level 0. It defines
 * no getters; values are read through the included templates.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;

import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

public class CadObservationContextTemplate extends DefaultSrTemplate {

    public static final CadObservationContextTemplate CadObservationContext = new CadObservationContextTemplate();

    private CadObservationContextTemplate() {
        // Row 2 nests LanguageOfContentItemAndDescendants under the row-1 source reference with
        // HAS_CONCEPT_MOD. Row 3, at level 0, is Mandatory while the source reference it follows
        // is only MandatoryConditional. Both includes refer to the other templates' shared
        // constants, so those constants must already exist when this one is built.
        super("4022", "CadObservationContext",
                item(1, 0, ValueType.COMPOSITE, CodeSequences.OriginalSource, ValueMultiplicity.ONE,
                        RequirementType.MandatoryConditional,
                        template(2, 1, RelationshipType.HAS_CONCEPT_MOD, SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                LanguageOfContentItemAndDescendantsTemplate.LanguageOfContentItemAndDescendants,
                                ValueMultiplicity.ONE, RequirementType.Mandatory)),
                template(3, 0, SrTemplateUtils.SrTemplateInclude.INCLUDE, ObservationContextTemplate.ObservationContext,
                        ValueMultiplicity.ONE, RequirementType.Mandatory));
    }

}
