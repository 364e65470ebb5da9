/*
 * Describes the content layout of SR template 4005 as a fixed table of numbered rows, and provides
 * typed readers that pull each row's value out of a filled-in SrTemplateInstance. The private
 * constructor passes every row to DefaultSrTemplate with its value type, concept, multiplicity and
 * requirement. Rows that belong under another row are passed as extra arguments of that parent
 * row. Each getter reads its row by the same number used in the table, so a row number must be
 * changed in both places together. Callers use the shared MammoCadCompositeFeatureBody instance
 * declared at the bottom.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

import java.util.List;

import static com.syrobex.datamodels.dicom.CodeSequences.*;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.*;
import static com.syrobex.datamodels.dicom.srtemplates.AreaMeasurementTemplate.AreaMeasurement;
import static com.syrobex.datamodels.dicom.srtemplates.CadAlgorithmIdentificationTemplate.CadAlgorithmIdentification;
import static com.syrobex.datamodels.dicom.srtemplates.LinearMeasurementTemplate.LinearMeasurement;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadGeometryTemplate.MammoCadGeometry;
import static com.syrobex.datamodels.dicom.srtemplates.VolumeMeasurementTemplate.VolumeMeasurement;

/**
 * Template 4005.
 */
public class MammoCadCompositeFeatureBodyTemplate extends DefaultSrTemplate {

    /**
     * Private so that the static field at the bottom is the only instance;
     * MammoCadCompositeFeatureTemplate includes this template through that field.
     */
    private MammoCadCompositeFeatureBodyTemplate() {
        // The first argument of each row is its row number. The second is 0 for top-level rows and
        // 1 for rows given as trailing arguments of another row: 12 under 11, 14 and 15 under 13,
        // and 26 and 27 under 25. A template(...) row includes another template's content instead
        // of declaring a coded or numeric item.
        super("4005", "MammoCadCompositeFeatureBody",
                item(1, 0, ValueType.CODE, CompositeType, ValueMultiplicity.ONE, RequirementType.Mandatory),
                item(2, 0, ValueType.CODE, ScopeOfFeature, ValueMultiplicity.ONE, RequirementType.Mandatory),
                template(3, 0, SrTemplateInclude.INCLUDE, CadAlgorithmIdentification, ValueMultiplicity.ONE, RequirementType.Mandatory),
                item(4, 0, ValueType.NUM, certaintyOfFindingConcepts(), ValueMultiplicity.ONE, RequirementType.UserOption),
                item(5, 0, ValueType.NUM, ProbabilityOfCancer, ValueMultiplicity.ONE, RequirementType.UserOptionConditional),
                item(6, 0, ValueType.CODE, Pathology, ValueMultiplicity.ONE_TO_N, RequirementType.UserOption),
                template(7, 0, SrTemplateInclude.INCLUDE, LinearMeasurement, ValueMultiplicity.ONE_TO_N, RequirementType.UserOption),
                template(8, 0, SrTemplateInclude.INCLUDE, AreaMeasurement, ValueMultiplicity.ONE_TO_N, RequirementType.UserOption),
                template(9, 0, SrTemplateInclude.INCLUDE, VolumeMeasurement, ValueMultiplicity.ONE_TO_N, RequirementType.UserOption),
                template(10, 0, SrTemplateInclude.INCLUDE, MammoCadGeometry, ValueMultiplicity.ONE_TO_N, RequirementType.UserOption),
                item(11, 0, ValueType.NUM, QUANTITATIVE_DIFFERENCES, ValueMultiplicity.ONE_TO_N, RequirementType.UserOptionConditional,
                        item(12, 1, RelationshipType.R_INFERRED_FROM, ValueType.NUM, ValueMultiplicity.TWO, RequirementType.UserOption)),
                item(13, 0, ValueType.CODE, QualitativeDifference, ValueMultiplicity.ONE_TO_N, RequirementType.UserOptionConditional,
                        item(14, 1, RelationshipType.HAS_PROPERTIES, ValueType.TEXT, DescriptionOfChange, ValueMultiplicity.ONE, RequirementType.UserOption),
                        item(15, 1, RelationshipType.R_INFERRED_FROM, ValueType.CODE, ValueMultiplicity.TWO, RequirementType.Mandatory)),
                item(16, 0, ValueType.CODE, QuandrantLocation, ValueMultiplicity.ONE, RequirementType.UserOption),
                item(17, 0, ValueType.CODE, ClockfaceOrRegion, ValueMultiplicity.ONE, RequirementType.UserOption),
                item(18, 0, ValueType.CODE, Depth2, ValueMultiplicity.ONE, RequirementType.UserOption),
                item(19, 0, ValueType.CODE, LesionDensity, ValueMultiplicity.ONE, RequirementType.UserOptionConditional),
                item(20, 0, ValueType.CODE, Shape, ValueMultiplicity.ONE, RequirementType.UserOptionConditional),
                item(21, 0, ValueType.CODE, Margins, ValueMultiplicity.ONE_TO_N, RequirementType.UserOptionConditional),
                item(22, 0, ValueType.CODE, CalcificationType, ValueMultiplicity.ONE_TO_N, RequirementType.UserOptionConditional),
                item(23, 0, ValueType.CODE, CalcificationDistribution, ValueMultiplicity.ONE, RequirementType.UserOptionConditional),
                item(24, 0, ValueType.NUM, NumberOfCalcifications, ValueMultiplicity.ONE, RequirementType.UserOptionConditional),
                item(25, 0, ValueType.NUM, CALCULATED_VALUES, ValueMultiplicity.ONE_TO_N, RequirementType.UserOption,
                        item(26, 1, RelationshipType.HAS_CONCEPT_MOD, ValueType.CODE, Derivation, ValueMultiplicity.ONE, RequirementType.Mandatory),
                        item(27, 1, RelationshipType.INFERRED_FROM, ValueType.TEXT, CalcificationDistribution, ValueMultiplicity.ONE, RequirementType.UserOption)));
    }

    /**
     * Reads row 1 through the shared getCodeSequence helper; the row has multiplicity ONE, so a
     * single code comes back rather than a list.
     */
    public CodeSequence getCompositeType(SrTemplateInstance instance) {
        return getCodeSequence(instance, 1);
    }

    public CodeSequence getScopeOfFeature(SrTemplateInstance instance) {
        return getCodeSequence(instance, 2);
    }

    /**
     * Returns the included CadAlgorithmIdentification instance from row 3, not a plain value; read
     * its contents with that template's own getters.
     */
    public SrTemplateInstance getAlgorithmIdentification(SrTemplateInstance instance) {
        return getSubTemplateInstance(instance, 3);
    }

    /**
     * Row 4 is a NUM row, so its value comes back as a Double; the row is UserOption, so an
     * instance may not carry it.
     */
    public Double getCertaintyOfFeature(SrTemplateInstance instance) {
        return getDouble(instance, 4);
    }

    public Double getProbabilityOfCancer(SrTemplateInstance instance) {
        return getDouble(instance, 5);
    }

    /**
     * Row 6 allows ONE_TO_N codes, so this uses the plural getCodeSequences and returns a raw
     * List.
     */
    public List getPahology(SrTemplateInstance instance) {
        return getCodeSequences(instance, 6);
    }

    /**
     * Rows 7 to 10 each include a measurement or geometry template with ONE_TO_N multiplicity, so
     * these getters read the list of sub-template instances straight from the instance by row
     * number; the annotation covers the unchecked conversion to a typed List.
     */
    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getLinearMeasurement(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(7);
    }

    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getAreaMeasurement(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(8);
    }

    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getVolumeMeasurement(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(9);
    }

    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getMammographyCadGeometry(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(10);
    }

    /**
     * Unlike the sub-template getters above, this reads row 11 with getContent, because row 11 is
     * a NUM item with a child row rather than an included template.
     */
    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getQuantitativeDifferences(SrTemplateInstance instance) {
        return instance.getContent(11);
    }

    /**
     * Row 13 is a CODE row with ONE_TO_N multiplicity; under it sit child row 14, a text
     * description of the change, and child row 15, the two codes it is inferred from.
     */
    public List getQualitativeDifference(SrTemplateInstance instance) {
        return getCodeSequences(instance, 13);
    }

    public CodeSequence getQuandrantLocation(SrTemplateInstance instance) {
        return getCodeSequence(instance, 16);
    }

    public CodeSequence getClockfaceOrRegion(SrTemplateInstance instance) {
        return getCodeSequence(instance, 17);
    }

    /**
     * Reads row 18, whose concept in the table is Depth2.
     */
    public CodeSequence getDepth(SrTemplateInstance instance) {
        return getCodeSequence(instance, 18);
    }

    public CodeSequence getLesionDensity(SrTemplateInstance instance) {
        return getCodeSequence(instance, 19);
    }

    public CodeSequence getShape(SrTemplateInstance instance) {
        return getCodeSequence(instance, 20);
    }

    /**
     * Margins is declared ONE_TO_N, unlike Shape, so a list is returned instead of one
     * CodeSequence.
     */
    public List getMargins(SrTemplateInstance instance) {
        return getCodeSequences(instance, 21);
    }

    public List getCalcificationTypes(SrTemplateInstance instance) {
        return getCodeSequences(instance, 22);
    }

    public CodeSequence getCalcificationDistribution(SrTemplateInstance instance) {
        return getCodeSequence(instance, 23);
    }

    /**
     * Row 24 is a NUM item, so the count is returned as a Double rather than an integer type.
     */
    public Double getNumberOfCalcifications(SrTemplateInstance instance) {
        return getDouble(instance, 24);
    }

    /**
     * Row 25 is ONE_TO_N, so getDoubles returns one Double per entry; each entry's mandatory
     * Derivation modifier is child row 26.
     */
    @SuppressWarnings("unchecked")
    public List<Double> getCalculatedValues(SrTemplateInstance instance) {
        return getDoubles(instance, 25);
    }

    /**
     * Builds the two-concept list that row 4 takes in place of a single concept:
     * CertaintyOfFinding first, then CertaintyOfFeature.
     */
    private static List certaintyOfFindingConcepts() {
        return CollectionUtilities.finalList(CodeSequences.CertaintyOfFinding, CodeSequences.CertaintyOfFeature);
    }

    /**
     * Created during class initialization; the constructor reads the other templates' static
     * instances, such as CadAlgorithmIdentification, to build rows 3 and 7 to 10.
     */
    public static final MammoCadCompositeFeatureBodyTemplate MammoCadCompositeFeatureBody = new MammoCadCompositeFeatureBodyTemplate();

}
