/*
 * Describes the observer context as three sibling rows at depth 0: an observer-type code, then an
 * include of the person-observer attributes, then an include of the device-observer attributes.
 * Every row uses the observation-context relationship, allows a single value and is
 * MandatoryConditional.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

public class ObserverContextTemplate extends DefaultSrTemplate {
    public static final ObserverContextTemplate ObserverContext = new ObserverContextTemplate();

    private ObserverContextTemplate() {
        // Rows are numbered 1 to 3 with plain integers rather than an enum, so these numbers are
        // the only link between the entries and any lookup by row. No condition object is attached
        // to the person or device include in this table, unlike the parentIs conditions in the
        // mammography finding template.
        super("1002", "ObserverContext",
                SrTemplateUtils.item(1, 0, RelationshipType.HAS_OBS_CONTEXT, ValueType.CODE,
                        CodeSequences.ObserverType, ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                SrTemplateUtils.template(2, 0, RelationshipType.HAS_OBS_CONTEXT,
                        SrTemplateUtils.SrTemplateInclude.INCLUDE,
                        PersonObserverIdentifyingAttributesTemplate.PersonObserverIdentifyingAttributes,
                        ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                SrTemplateUtils.template(3, 0, RelationshipType.HAS_OBS_CONTEXT,
                        SrTemplateUtils.SrTemplateInclude.INCLUDE,
                        DeviceObserverIdentifyingAttributesTemplate.DeviceObserverIdentifyingAttributes,
                        ValueMultiplicity.ONE, RequirementType.MandatoryConditional));
    }
}
