/*
 * Defines the individual impression/recommendation template and reads its parts from a parsed
 * instance. Row 1 is a container holding the rendering-intent code, an optional impression body
 * include and a repeated auxiliary Findings include. Each Findings instance pairs a composite
 * feature row with a single image finding row, so the two can repeat together. The getters for
 * features and findings walk every Findings instance under row 4 and merge the chosen row into one
 * list.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.syrobex.datamodels.dicom.sr.RelationshipType.CONTAINS;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.HAS_CONCEPT_MOD;
import static com.syrobex.datamodels.dicom.sr.ValueType.CODE;
import static com.syrobex.datamodels.dicom.sr.ValueType.CONTAINER;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.UserOption;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getCodeSequence;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getSubTemplateInstance;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadCompositeFeatureTemplate.MammoCadCompositeFeature;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadImpressionRecommendationBodyTemplate.MammoCadImpressionRecommendationBody;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadIndividualImpressionRecommendationTemplate.FindingsTemplate.Findings;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding;

/**
 * SR template TID 4003: mammography CAD individual impression/recommendation.
 */
public class MammoCadIndividualImpressionRecommendationTemplate extends DefaultSrTemplate {

    /**
     * The only instance of the outer template, built with the nested Findings template as its row
     * 4.
     */
    public static final MammoCadIndividualImpressionRecommendationTemplate MammoCadIndividualImpressionRecommendation =
        new MammoCadIndividualImpressionRecommendationTemplate();

    private MammoCadIndividualImpressionRecommendationTemplate() {
        // Rows 2 to 4 are at depth 1 inside the row 1 container. Row 4 points at the nested
        // Findings template rather than a published one, and allows it one or more times.
        super("4003", "MammoCadIndividualImpressionRecommendation",
              item(1, 0, CONTAINER, CodeSequences.IndividualImpressionRecommendation, ONE, Mandatory,
                   item(2, 1, HAS_CONCEPT_MOD, CODE, CodeSequences.RenderingIntent, ONE, Mandatory),
                   template(3, 1, CONTAINS, INCLUDE, MammoCadImpressionRecommendationBody, ONE, UserOption),
                   template(4, 1, CONTAINS, INCLUDE, Findings, ONE_TO_N, MandatoryConditional) // auxiliary template
              )
             );
    }

    /**
     * Rendering intent.
     */
    public CodeSequence getRenderingIntent(SrTemplateInstance root) {
        // Row 2 is the concept-modifier code under the container.
        return getCodeSequence(root,2);
    }

    /**
     * Impression and recommendation items and descendants.
     */
    public SrTemplateInstance getImpressionRecommendationBody(SrTemplateInstance root) {
        // Row 3 is UserOption, so a document may lack a body instance.
        return getSubTemplateInstance(root,3);
    }

    /**
     * Composite features of this impression.
     */
    public List getCompositeFeatures(SrTemplateInstance root) {
        // Row 1 of the auxiliary template is the composite feature include.
        return extractFromAuxiliaryTemplate(root, 1);
    }

    /**
     * Single image findings of this impression.
     */
    public List getSingleImageFindings(SrTemplateInstance root) {
        // Row 2 of the auxiliary template is the single image finding include.
        return extractFromAuxiliaryTemplate(root,2);
    }

    /**
     * Collects the sub-template instances of the given row from every auxiliary findings instance.
     */
    private List extractFromAuxiliaryTemplate(SrTemplateInstance root, int row) {
        // Row 4 of this template holds the Findings instances; the row argument is a row of the
        // auxiliary template, not of this one.
        List subTemplateInstances = root.getSubTemplateInstances(4);
        // A fresh list merges the results, in the order of the Findings instances. For example, if
        // the first Findings instance yields one composite feature and the second yields an empty
        // list, the result holds one element.
        List results = new ArrayList();
        for (Iterator iterator = subTemplateInstances.iterator(); iterator.hasNext();) {
            // The list is raw, so each element is cast, and anything other than an
            // SrTemplateInstance under row 4 makes this throw.
            SrTemplateInstance findingsTemplate = (SrTemplateInstance) iterator.next();
            results.addAll(findingsTemplate.getSubTemplateInstances(row));
        }
        return results;
    }

    /**
     * Auxiliary template holding the composite feature and single image finding rows of TID 4003.
     */
    public static class FindingsTemplate extends DefaultSrTemplate {

        /**
         * Package-private, and read by the outer constructor through the static import.
         */
        static final FindingsTemplate Findings =
            new FindingsTemplate();

        public FindingsTemplate() {
            // Both rows are at depth 0 within this template, declared ONE and
            // MandatoryConditional. Their row numbers 1 and 2 are the values that
            // getCompositeFeatures and getSingleImageFindings pass in.
            super("4003(4-5)", "Auxiliary template",
                  template(1, 0, CONTAINS, INCLUDE, MammoCadCompositeFeature, ONE, MandatoryConditional),
                  template(2, 0, CONTAINS, INCLUDE, MammoCadSingleImageFinding, ONE, MandatoryConditional));
        }

    }

}
