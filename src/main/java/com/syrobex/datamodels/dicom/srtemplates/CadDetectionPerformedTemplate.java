/*
 * Describes a single performed detection with a shared template. It is built like
 * CadAnalysisPerformedTemplate but rooted at a DetectionPerformed CODE item, and it also includes
 * the CadOperatingPoints template as optional item 9. Under item 1 sit the mandatory algorithm
 * identification include (item 2), IMAGE references under HAS_PROPERTIES (item 3) and
 * R_HAS_PROPERTIES (item 4), series UIDREFs (item 5), and SCOORD image regions (item 6) with their
 * own depth-2 IMAGE items 7 and 8. CadDetectionsPerformedTemplate includes instances of this
 * template, and the getters pull out the detection code, the included sub-templates and the image
 * references by item number.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.CodeSequences.DetectionPerformed;
import static com.syrobex.datamodels.dicom.CodeSequences.ImageRegion;
import static com.syrobex.datamodels.dicom.CodeSequences.SeriesInstanceUID;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.HAS_PROPERTIES;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_HAS_PROPERTIES;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.UserOption;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

import java.util.List;

public class CadDetectionPerformedTemplate extends DefaultSrTemplate {

    /**
     * Building this field first initializes CadAlgorithmIdentificationTemplate and
     * CadOperatingPointsTemplate, whose static fields the constructor reads.
     */
    public static final CadDetectionPerformedTemplate CadDetectionPerformed = new CadDetectionPerformedTemplate();

    private CadDetectionPerformedTemplate() {
        // Items 3 to 6 may each repeat and are conditionally mandatory; the depth-2 IMAGE items 7
        // and 8 belong to each image region in item 6.
        super("4017", "CadDetectionPerformed",
                item(
                    1,
                    0,
                    ValueType.CODE,
                    DetectionPerformed,
                    ONE,
                    Mandatory,
                    template(
                        2,
                        1,
                        HAS_PROPERTIES,
                        INCLUDE,
                        CadAlgorithmIdentificationTemplate.CadAlgorithmIdentification,
                        ONE,
                        Mandatory),
                    item(
                        3,
                        1,
                        HAS_PROPERTIES,
                        ValueType.IMAGE,
                        ONE_TO_N,
                        MandatoryConditional),
                    item(
                        4,
                        1,
                        R_HAS_PROPERTIES,
                        ValueType.IMAGE,
                        ONE_TO_N,
                        MandatoryConditional),
                    item(
                        5,
                        1,
                        HAS_PROPERTIES,
                        ValueType.UIDREF,
                        SeriesInstanceUID,
                        ONE_TO_N,
                        MandatoryConditional),
                    item(
                        6,
                        1,
                        HAS_PROPERTIES,
                        ValueType.SCOORD,
                        ImageRegion,
                        ONE_TO_N,
                        MandatoryConditional,
                        item(7, 2, SELECTED_FROM, ValueType.IMAGE, ONE, MandatoryConditional),
                        item(8, 2, R_SELECTED_FROM, ValueType.IMAGE, ONE, MandatoryConditional)),
                    template(
                        9,
                        1,
                        INCLUDE,
                        CadOperatingPointsTemplate.CadOperatingPoints,
                        ONE,
                        UserOption)));
    }

    /**
     * Returns the coded concept of root item 1.
     */
    public CodeSequence getDetectionPerformed(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, 1);
    }

    public SrTemplateInstance getAlgorithmIdentification(SrTemplateInstance instance) {
        // Reads item 2 through SrTemplateUtils.getSubTemplateInstance instead of indexing the
        // sub-template list directly.
        return SrTemplateUtils.getSubTemplateInstance(instance, 2);
    }

    /**
     * Uses the item 4 R_HAS_PROPERTIES images when there are any, and otherwise the item 3
     * HAS_PROPERTIES images. With one image under each, only the item 4 image is returned.
     */
    public List getReferencedImageIdentifiers(SrTemplateInstance instance) {
        List rReferencedImageIdentifiers = SrTemplateUtils.getRReferencedImageIdentifiers(instance, 4);
        if (rReferencedImageIdentifiers.isEmpty()) {
            rReferencedImageIdentifiers = SrTemplateUtils.getReferencedImageIdentifiers(instance, 3);
        }
        return rReferencedImageIdentifiers;
    }

    /**
     * Item 9 is a UserOption, so callers must handle instances that carry no operating points.
     */
    public SrTemplateInstance getOperatingPoints(SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, 9);
    }
}
