/*
 * Sorts analysis results into two CONTAINER items at depth 0, one for successful analyses (item 1)
 * and one for failed analyses (item 3), each conditionally mandatory. Each container includes the
 * CadAnalysisPerformed template under CONTAINS one or more times, as items 2 and 4. The getters
 * return one container's included instances by asking the instance for sub-template instances
 * under those numbers, so an analysis counts as successful or failed only by where it sits in the
 * tree.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.CodeSequences.FailedAnalyses;
import static com.syrobex.datamodels.dicom.CodeSequences.SuccessfulAnalyses;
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

public class CadAnalysesPerformedTemplate extends DefaultSrTemplate {

    public static final CadAnalysesPerformedTemplate CadAnalysesPerformed = new CadAnalysesPerformedTemplate();

    private CadAnalysesPerformedTemplate() {
        // Both containers reuse the same CadAnalysisPerformed object. Reading that static field
        // first initializes CadAnalysisPerformedTemplate, so the included template is built before
        // this tree.
        super("4016", "CadAnalysesPerformed",
                item(
                    1,
                    0,
                    ValueType.CONTAINER,
                    SuccessfulAnalyses,
                    ONE,
                    MandatoryConditional,
                    template(
                        2,
                        1,
                        CONTAINS,
                        INCLUDE,
                        CadAnalysisPerformedTemplate.CadAnalysisPerformed,
                        ONE_TO_N,
                        Mandatory)),
                item(
                    3,
                    0,
                    ValueType.CONTAINER,
                    FailedAnalyses,
                    ONE,
                    MandatoryConditional,
                    template(
                        4,
                        1,
                        CONTAINS,
                        INCLUDE,
                        CadAnalysisPerformedTemplate.CadAnalysisPerformed,
                        ONE_TO_N,
                        Mandatory)));
    }

    public List getSuccessfulAnalyses(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(2);
    }

    /**
     * Reads the included item 4 under the failed container, not the container item 3 itself.
     */
    public List getFailedAnalyses(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(4);
    }
}
