/*
 * Describes a single performed analysis with a shared template. A mandatory CODE item names the
 * analysis (item 1). Its depth-1 children include the algorithm identification template, IMAGE
 * references under HAS_PROPERTIES and R_HAS_PROPERTIES, series UIDREFs, and SCOORD image regions,
 * each of which carries its own depth-2 IMAGE items. CadAnalysesPerformedTemplate collects
 * instances of this template, and the getters read the analysis code, the included algorithm
 * identification and the referenced images by the item numbers declared in the constructor.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.CodeSequences.AnalysisPerformed;
import static com.syrobex.datamodels.dicom.CodeSequences.ImageRegion;
import static com.syrobex.datamodels.dicom.CodeSequences.SeriesInstanceUID;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.HAS_PROPERTIES;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_HAS_PROPERTIES;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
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

public class CadAnalysisPerformedTemplate extends DefaultSrTemplate {

    public static final CadAnalysisPerformedTemplate CadAnalysisPerformed = new CadAnalysisPerformedTemplate();

    private CadAnalysisPerformedTemplate() {
        // Item 2 includes CadAlgorithmIdentification exactly once and is mandatory, which
        // getAlgorithmIdentification relies on. Items 3 to 6 are conditionally mandatory and may
        // each repeat.
        super("4018", "CadAnalysisPerformed",
                item(
                    1,
                    0,
                    ValueType.CODE,
                    AnalysisPerformed,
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
                        item(
                            7,
                            2,
                            SELECTED_FROM,
                            ValueType.IMAGE,
                            ONE,
                            MandatoryConditional),
                        item(
                            8,
                            2,
                            R_SELECTED_FROM,
                            ValueType.IMAGE,
                            ONE,
                            MandatoryConditional))));
    }

    /**
     * Returns the coded concept of root item 1, which names the analysis that was performed.
     */
    public CodeSequence getAnalysisPerformed(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, 1);
    }

    /**
     * Takes the first element of the raw sub-template list for item 2 and casts it. If an instance
     * has no included algorithm identification, the list is empty and get(0) fails under the List
     * contract instead of returning null.
     */
    public SrTemplateInstance getAlgorithmIdentification(SrTemplateInstance instance) {
        return (SrTemplateInstance)instance.getSubTemplateInstances(2).get(0);
    }

    /**
     * Prefers the R_HAS_PROPERTIES images of item 4 and falls back to the HAS_PROPERTIES images of
     * item 3 only when item 4 yields none; the two lists are never merged. For example, two images
     * under item 4 and one under item 3 give a list of two.
     */
    public List getReferencedImageIdentifiers(SrTemplateInstance instance) {
        List rReferencedImageIdentifiers = SrTemplateUtils.getRReferencedImageIdentifiers(instance, 4);
        if (rReferencedImageIdentifiers.isEmpty()) {
            rReferencedImageIdentifiers = SrTemplateUtils.getReferencedImageIdentifiers(instance, 3);
        }
        return rReferencedImageIdentifiers;
    }
}
