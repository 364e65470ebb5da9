/*
 * Declares the mammography CAD document root as one shared template tree and reads its parts back
 * out of a parsed SrTemplateInstance. The constructor nests item and template calls so that the
 * report container holds a language include, an image library of one or more CAD image entries, an
 * overall impression include, and two coded summaries, each with an inferred-from include below
 * it. Each entry is keyed by a Row constant whose ordinal is its row number. The getters pass
 * those same constants to the SrTemplateUtils lookups, so reordering Row changes which entry every
 * getter reads.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;

import java.util.List;

import static com.syrobex.datamodels.dicom.sr.RelationshipType.CONTAINS;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.HAS_CONCEPT_MOD;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.INFERRED_FROM;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getCodeSequence;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getSubTemplateInstance;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadDocumentRootTemplate.Row.*;

/**
 * SR template TID 4000: mammography CAD document root.
 */
public class MammoCadDocumentRootTemplate extends DefaultSrTemplate {

    /**
     * The constructor is private, so this is the only instance, and callers and other templates
     * reach TID 4000 through it.
     */
    public static final MammoCadDocumentRootTemplate MammoCadDocumentRoot = new MammoCadDocumentRootTemplate();

    private MammoCadDocumentRootTemplate() {
        // The number after each Row constant matches how deeply the call is nested: 0 for the
        // report container, 1 for its direct children, and 2 for the includes under ImageLibrary
        // and the two summaries.
        super("4000", "MammoCadDocumentRoot", item(MammographyCadReport, 0, ValueType.CONTAINER, CodeSequences.MammographyCadReport,
                                                   ONE, Mandatory,

                                                   template(LanguageOfContentItemAndDescendants, 1, HAS_CONCEPT_MOD,
                                                            INCLUDE, LanguageOfContentItemAndDescendantsTemplate.LanguageOfContentItemAndDescendants, ONE, Mandatory),

                                                   item(ImageLibrary, 1, CONTAINS, ValueType.CONTAINER, CodeSequences.ImageLibrary, ONE,
                                                        Mandatory,
                                                        template(CadImageLibraryEntry, 2, CONTAINS, INCLUDE, CadImageLibraryEntryTemplate.CadImageLibraryEntry, ONE_TO_N,
                                                             Mandatory)),
                                                   template(MammoCadOverallImpressionRecommendation, 1, CONTAINS, INCLUDE,
                                                            MammoCadOverallImpressionRecommendationTemplate.MammoCadOverallImpressionRecommendation, ONE, Mandatory),

                                                   item(SummaryOfDetections, 1, CONTAINS, ValueType.CODE, CodeSequences.SummaryOfDetections, ONE, Mandatory,
                                                        template(CadDetectionsPerformed, 2, INFERRED_FROM, INCLUDE, CadDetectionsPerformedTemplate.CadDetectionsPerformed, ONE,
                                                                 MandatoryConditional)),

                                                   item(SummaryOfAnalyses, 1, CONTAINS, ValueType.CODE, CodeSequences.SummaryOfAnalyses, ONE, Mandatory,
                                                        template(CadAnalysesPerformed, 2, INFERRED_FROM, INCLUDE, CadAnalysesPerformedTemplate.CadAnalysesPerformed, ONE,
                                                                 MandatoryConditional))));
    }

    public SrTemplateInstance getLanguageOfContentItemAndDescendants(SrTemplateInstance root) {
        // Looks up the single included language instance by its Row constant, without going
        // through the report container.
        return getSubTemplateInstance(root, LanguageOfContentItemAndDescendants);
    }

    public List getImageLibraryEntries(SrTemplateInstance root) {
        // This is the only getter that passes an ordinal explicitly, because it calls the instance
        // directly. The entry row is declared ONE_TO_N, so a list comes back rather than one
        // instance.
        return root.getSubTemplateInstances(CadImageLibraryEntry.ordinal());
    }

    public SrTemplateInstance getOverallImpressionRecommendation(SrTemplateInstance root) {
        return getSubTemplateInstance(root,MammoCadOverallImpressionRecommendation);
    }

    public CodeSequence getDetectionResultStatus(SrTemplateInstance root) {
        // SummaryOfDetections is declared as a CODE item, so its value is read as a code sequence.
        return getCodeSequence(root, SummaryOfDetections);
    }

    public SrTemplateInstance getDetectionsPerformed(SrTemplateInstance root) {
        // The row sits at depth 2 under SummaryOfDetections and is MandatoryConditional, but it is
        // still looked up by its own row on the root instance.
        return getSubTemplateInstance(root, CadDetectionsPerformed);
    }

    public CodeSequence getAnalysisResultStatus(SrTemplateInstance root) {
        // Like the detection summary, this is a CODE item read as a code sequence.
        return getCodeSequence(root, SummaryOfAnalyses);
    }

    public SrTemplateInstance getAnalysesPerformed(SrTemplateInstance root) {
        // Mirrors getDetectionsPerformed for the depth-2 analyses include under SummaryOfAnalyses.
        return getSubTemplateInstance(root, CadAnalysesPerformed);
    }

    /**
     * Rows of the template; the ordinal is the row number, so the first constant is a placeholder for row 0.
     */
    public enum Row {
        /**
         * Taking ordinal 0 makes MammographyCadReport row 1. Removing this constant, or inserting
         * any constant before another, shifts the row number of every later entry and every
         * getter.
         */
        unused,
        MammographyCadReport,
            LanguageOfContentItemAndDescendants,
            ImageLibrary,
                /**
                 * The indentation mirrors the depth used in the constructor: this entry nests
                 * under ImageLibrary.
                 */
                CadImageLibraryEntry,

            MammoCadOverallImpressionRecommendation,

            SummaryOfDetections,
                /**
                 * This entry nests under SummaryOfDetections at depth 2, just as
                 * CadAnalysesPerformed nests under SummaryOfAnalyses.
                 */
                CadDetectionsPerformed,
            SummaryOfAnalyses,
                CadAnalysesPerformed

    }
}
