/*
 * Defines the CAD impression/recommendation body as eight flat rows, all at depth 0, and maps each
 * row to a typed getter. Single-valued rows go to getCodeSequence, getString or getDouble
 * according to their declared value type. ONE_TO_N rows go to the list helpers or to
 * getSubTemplateInstances. The row numbers in the constructor and in the getters must stay in
 * step, because nothing links them but the literal numbers.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;

import java.util.List;

import static com.syrobex.datamodels.dicom.sr.ValueType.CODE;
import static com.syrobex.datamodels.dicom.sr.ValueType.DATE;
import static com.syrobex.datamodels.dicom.sr.ValueType.NUM;
import static com.syrobex.datamodels.dicom.sr.ValueType.TEXT;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.UserOptionConditional;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getCodeSequence;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getCodeSequences;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getDouble;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getString;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;
import static com.syrobex.datamodels.dicom.srtemplates.CadAlgorithmIdentificationTemplate.CadAlgorithmIdentification;

/**
 * SR template TID 4002: mammography CAD impression/recommendation body.
 */
public class MammoCadImpressionRecommendationBodyTemplate extends DefaultSrTemplate {

    /**
     * The only instance, since the constructor is private.
     */
    public static final MammoCadImpressionRecommendationBodyTemplate MammoCadImpressionRecommendationBody = new MammoCadImpressionRecommendationBodyTemplate();

    private MammoCadImpressionRecommendationBodyTemplate() {
        // Every row has depth 0, so none nests under another. Only row 8, the algorithm
        // identification include, is Mandatory; the rest are conditional.
        super("4002", "MammoCadImpressionRecommendationBody",
              item(1, 0, CODE, CodeSequences.AssessmentCategory, ONE, MandatoryConditional),

              item(2, 0, CODE, CodeSequences.DifferentialDiagnosisImpression, ONE_TO_N,
                   MandatoryConditional),

              item(3, 0, TEXT, CodeSequences.ImpressionDescription, ONE, MandatoryConditional),

              item(4, 0, CODE, CodeSequences.RecommendedFollowup, ONE_TO_N, MandatoryConditional),

              item(5, 0, NUM, CodeSequences.RecommendedFollowupInterval, ONE, MandatoryConditional),
              item(6, 0, DATE, CodeSequences.RecommendedFollowupDate, ONE, MandatoryConditional),
              item(7, 0, NUM, CodeSequences.CertaintyOfImpression, ONE, UserOptionConditional),

              template(8, 0, INCLUDE, CadAlgorithmIdentification, ONE_TO_N, Mandatory)
             );
    }

    /**
     * Assessment category code sequence item.
     */
    public CodeSequence getCategory(SrTemplateInstance root) {
        // Row 1 is declared ONE, so a single code sequence is read.
        return getCodeSequence(root, 1);
    }

    /**
     * Differential diagnosis impression code sequence items.
     */
    public List getDifferentialDiagnosisImpressions(SrTemplateInstance root) {
        // Row 2 is ONE_TO_N, so the plural helper returns a list of code sequences.
        return getCodeSequences(root, 2);
    }

    /**
     * Text description of impression.
     */
    public String getImpressionDescription(SrTemplateInstance root) {
        // Row 3 is a TEXT item read as a plain string.
        return getString(root,3);
    }

    /**
     * Recommended followups. Code sequence items that stipulate the appropriate followup.
     */
    public List getRecommendedFollowups(SrTemplateInstance root) {
        // Like row 2, row 4 is ONE_TO_N and read as a list.
        return getCodeSequences(root, 4);
    }

    /**
     * Recommended followup interval.
     */
    public Double getRecommendedFollowupInterval(SrTemplateInstance root) {
        // Row 5 is a NUM item read as a Double. The boxed type gives getDouble a way to return no
        // value.
        return getDouble(root,5);
    }

    /**
     * Date of future followup.
     */
    public String getRecommendedFollowupDate(SrTemplateInstance root) {
        // Row 6 is declared DATE but is returned as the stored string, with no date parsing here.
        return getString(root,6);
    }

    /**
     * The degree of the provider's confidence in the impression item.
     */
    public Double getCertaintyOfImpression(SrTemplateInstance root) {
        // Row 7 is the second NUM row, UserOptionConditional, read the same way as row 5.
        return getDouble(root,7);
    }

    public List getAlgorithmIdentifications(SrTemplateInstance root) {
        // Row 8 includes the algorithm identification template one or more times, so all the
        // included instances come back as a list.
        return root.getSubTemplateInstances(8);
    }
}
