/*
 * Defines the top of a mammography CAD impression tree: one mandatory coded summary row that owns
 * two child rows. The children are an optional single impression body and a conditionally
 * required, repeatable list of individual impressions. They are passed inside the item call rather
 * than beside it, which nests them under the summary with the given relationship types. The
 * singleton is read through getters that take a report instance and address rows by the numbers
 * assigned in the constructor.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

import java.util.List;

import static com.syrobex.datamodels.dicom.sr.RelationshipType.HAS_PROPERTIES;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.INFERRED_FROM;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.UserOption;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadImpressionRecommendationBodyTemplate.MammoCadImpressionRecommendationBody;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadIndividualImpressionRecommendationTemplate.MammoCadIndividualImpressionRecommendation;

/**
 * Refer to DICOM standard, Part 16, TID 4001.
 */
public class MammoCadOverallImpressionRecommendationTemplate extends DefaultSrTemplate {
    public static final MammoCadOverallImpressionRecommendationTemplate MammoCadOverallImpressionRecommendation =
            new MammoCadOverallImpressionRecommendationTemplate();

    private MammoCadOverallImpressionRecommendationTemplate() {
        // Row 2 is attached to the summary by HAS_PROPERTIES and row 3 by INFERRED_FROM; both sit
        // inside the item call for row 1, so they belong to that summary rather than to the
        // template's top level.
        super("4001", "MammoCadOverallImpressionRecommendation",
                item(1, 0, ValueType.CODE, CodeSequences.ProcessingAndFindingsSummary, ONE, Mandatory,
                        template(2, 1, HAS_PROPERTIES, INCLUDE, MammoCadImpressionRecommendationBody, ONE, UserOption),
                        template(3, 1, INFERRED_FROM, INCLUDE, MammoCadIndividualImpressionRecommendation, ONE_TO_N, MandatoryConditional)
                )
        );
    }

    public CodeSequence getProcessingAndFindingsSummary(final SrTemplateInstance srTemplateInstance) {
        return SrTemplateUtils.getCodeSequence(srTemplateInstance, 1);
    }

    /**
     * Row 2 has multiplicity ONE, so it is read through the single-instance helper rather than the
     * list accessor used for row 3.
     */
    public SrTemplateInstance getImpressionRecommendationBody(final SrTemplateInstance srTemplateInstance) {
        return SrTemplateUtils.getSubTemplateInstance(srTemplateInstance, 2);
    }

    /**
     * Row 3 is MandatoryConditional, so whether this list must be non-empty depends on a condition
     * that nothing in this class checks.
     */
    public List<SrTemplateInstance> getIndividualImpressionRecommendations(final SrTemplateInstance srTemplateInstance) {
        return srTemplateInstance.getSubTemplateInstances(3);
    }

}
