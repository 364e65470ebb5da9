/*
 * Defines a template whose one row includes the observer-context template one or more times, under
 * an observation-context relationship at depth 0.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

public class ObservationContextTemplate extends DefaultSrTemplate {
    /**
     * The single shared instance, since the constructor is private.
     */
    public static final ObservationContextTemplate ObservationContext = new ObservationContextTemplate();

    private ObservationContextTemplate() {
        // Row 1 is MandatoryConditional with ONE_TO_N, so a filled instance may hold several
        // observer-context blocks side by side.
        super("1001", "ObservationContext",
                SrTemplateUtils.template(1, 0, RelationshipType.HAS_OBS_CONTEXT,
                        SrTemplateUtils.SrTemplateInclude.INCLUDE, ObserverContextTemplate.ObserverContext,
                        ValueMultiplicity.ONE_TO_N, RequirementType.MandatoryConditional));
    }
}
