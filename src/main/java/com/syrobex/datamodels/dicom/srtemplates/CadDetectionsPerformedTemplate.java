/*
 * Groups detection results into a successful-detections CONTAINER (item 1) and a failed-detections
 * CONTAINER (item 3) at depth 0, each conditionally mandatory. Inside each container, the
 * CadDetectionPerformed template is included under CONTAINS one or more times, as items 2 and 4.
 * The two getters return one container's included instances, so whether a detection counts as
 * successful or failed depends only on which container holds it.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.CodeSequences.FailedDetections;
import static com.syrobex.datamodels.dicom.CodeSequences.SuccessfulDetections;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.CONTAINS;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;

import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;

import java.util.List;

public class CadDetectionsPerformedTemplate extends DefaultSrTemplate {

    public static final CadDetectionsPerformedTemplate CadDetectionsPerformed = new CadDetectionsPerformedTemplate();

    private CadDetectionsPerformedTemplate() {
        // Both containers share the single CadDetectionPerformed object; reading that field runs
        // the CadDetectionPerformedTemplate static initializer first if it has not already run.
        super("4015", "CadDetectionsPerformed",
                item(
                    1,
                    0,
                    ValueType.CONTAINER,
                    SuccessfulDetections,
                    ONE,
                    MandatoryConditional,
                    template(
                        2,
                        1,
                        CONTAINS,
                        INCLUDE,
                        CadDetectionPerformedTemplate.CadDetectionPerformed,
                        ONE_TO_N,
                        Mandatory)),
                item(
                    3,
                    0,
                    ValueType.CONTAINER,
                    FailedDetections,
                    ONE,
                    MandatoryConditional,
                    template(
                        4,
                        1,
                        CONTAINS,
                        INCLUDE,
                        CadDetectionPerformedTemplate.CadDetectionPerformed,
                        ONE_TO_N,
                        Mandatory)));
    }

    /**
     * Looks up the included item 2 rather than the container item 1.
     */
    public List getSuccessfulDetections(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(2);
    }

    /**
     * Does the same lookup for the failed side, using the included item 4.
     */
    public List getFailedDetections(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(4);
    }
}
