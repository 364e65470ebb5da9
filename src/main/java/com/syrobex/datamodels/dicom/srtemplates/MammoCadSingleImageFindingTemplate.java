/*
 * Describes a structured-report template for one mammography CAD finding as a fixed table of rows,
 * and reads values back out of a filled SrTemplateInstance. The constructor gives
 * DefaultSrTemplate an identifier, a name and a tree of item and include descriptions built by
 * SrTemplateUtils, each keyed by a Row constant. The getters then query an instance by that same
 * Row, so the enum ties the description to the lookups. Two rows carry conditions that read the
 * Finding row's code. The Findings row includes this same template through a provider that is
 * resolved later, so nested findings follow the same rules.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ICadCodeSequences;
import com.syrobex.datamodels.dicom.R2CodeSequences;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.DelayedTemplateItemDescription.SrTemplateDescriptionProvider;
import com.syrobex.datamodels.dicom.sr.template.ItemDescriptionCondition;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

import java.util.ArrayList;
import java.util.List;

public class MammoCadSingleImageFindingTemplate extends DefaultSrTemplate {
    /**
     * The single shared instance, since the constructor is private. The condition from parentIs
     * and the provider from recurse both refer back to this field, which is still null while its
     * own constructor runs.
     */
    public static final MammoCadSingleImageFindingTemplate MammoCadSingleImageFinding = new MammoCadSingleImageFindingTemplate();

    private MammoCadSingleImageFindingTemplate() {
        // The second argument of each entry follows the nesting: 0 for the root Finding row, 1 for
        // its direct children, and 2 for rows built inside a child, such as Point under Intent or
        // Derivation and Desc under Values. Row.Cad and Row.Cad2 both include the same geometry
        // template, which is why getCadGeometry checks both. The Calc and Cluster includes add a
        // parentIs condition tied to the finding code. Values takes the merged list from
        // calculatedValueConcepts in place of a single code.
        super("4006", "MammoCadSingleImageFinding",
                SrTemplateUtils.item(Row.Finding, 0, ValueType.CODE, CodeSequences.SingleImageFinding,
                        ValueMultiplicity.ONE, RequirementType.Mandatory,
                        SrTemplateUtils.item(Row.Intent, 1, RelationshipType.HAS_CONCEPT_MOD, ValueType.CODE,
                                CodeSequences.RenderingIntent, ValueMultiplicity.ONE, RequirementType.Mandatory,
                                SrTemplateUtils.item(Row.Point, 2, RelationshipType.HAS_PROPERTIES, ValueType.NUM,
                                        CodeSequences.CadOperatingPoint, ValueMultiplicity.ONE,
                                        RequirementType.UserOptionConditional)),
                        SrTemplateUtils.item(Row.Tracking, 1, RelationshipType.HAS_OBS_CONTEXT, ValueType.TEXT,
                                CodeSequences.TrackingIdentifier, ValueMultiplicity.ONE, RequirementType.UserOption),
                        SrTemplateUtils.template(Row.Algorithm, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                CadAlgorithmIdentificationTemplate.CadAlgorithmIdentification, ValueMultiplicity.ONE,
                                RequirementType.Mandatory),
                        SrTemplateUtils.item(Row.Certainty, 1, RelationshipType.HAS_PROPERTIES, ValueType.NUM,
                                CodeSequences.CertaintyOfFinding, ValueMultiplicity.ONE, RequirementType.UserOption),
                        SrTemplateUtils.item(Row.Cancer, 1, RelationshipType.HAS_PROPERTIES, ValueType.NUM,
                                CodeSequences.ProbabilityOfCancer, ValueMultiplicity.ONE,
                                RequirementType.UserOptionConditional),
                        SrTemplateUtils.template(Row.Cad, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE, MammoCadGeometryTemplate.MammoCadGeometry,
                                ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                        SrTemplateUtils.template(Row.Composition, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                MammoCadBreastCompositionTemplate.MammoCadBreastComposition, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        SrTemplateUtils.item(Row.CompositionFrom, 1, RelationshipType.R_INFERRED_FROM, ValueType.CODE,
                                ValueMultiplicity.ONE_TO_N, RequirementType.UserOptionConditional),
                        SrTemplateUtils.template(Row.Geometry, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                MammoCadBreastGeometryTemplate.MammoCadBreastGeometry, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        SrTemplateUtils.template(Row.Calc, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                MammoCadIndividualCalcificationTemplate.MammoCadIndividualCalcification,
                                ValueMultiplicity.ONE, RequirementType.UserOptionConditional,
                                parentIs(CodeSequences.IndividualCalcification)),
                        SrTemplateUtils.template(Row.Cluster, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                MammoCadCalcificationClusterTemplate.MammoCadCalcificationCluster, ValueMultiplicity.ONE,
                                RequirementType.UserOptionConditional, parentIs(CodeSequences.CalcificationCluster)),
                        SrTemplateUtils.template(Row.Density, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                MammoCadDensityTemplate.MammoCadDensity, ValueMultiplicity.ONE,
                                RequirementType.UserOptionConditional),
                        SrTemplateUtils.item(Row.Nipple, 1, RelationshipType.HAS_PROPERTIES, ValueType.CODE,
                                CodeSequences.NippleCharacteristic, ValueMultiplicity.ONE,
                                RequirementType.UserOptionConditional),
                        SrTemplateUtils.template(Row.NonLesion, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                MammoCadNonLesionTemplate.MammoCadNonLesion, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        SrTemplateUtils.template(Row.Region, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                MammoCadSelectedRegionTemplate.MammoCadSelectedRegion, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        SrTemplateUtils.item(Row.RegionFrom, 1, RelationshipType.R_INFERRED_FROM, ValueType.IMAGE,
                                ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                        SrTemplateUtils.item(Row.ImageRegion, 1, RelationshipType.HAS_PROPERTIES, ValueType.SCOORD,
                                CodeSequences.ImageRegion, ValueMultiplicity.ONE_TO_N,
                                RequirementType.MandatoryConditional,
                                SrTemplateUtils.item(Row.ImageRegionFrom, 2, RelationshipType.R_SELECTED_FROM,
                                        ValueType.IMAGE, ValueMultiplicity.ONE, RequirementType.Mandatory)),
                        SrTemplateUtils.template(Row.Quality, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                CadImageQualityTemplate.CadImageQuality, ValueMultiplicity.ONE_TO_N,
                                RequirementType.MandatoryConditional),
                        SrTemplateUtils.item(Row.Values, 1, RelationshipType.HAS_PROPERTIES, ValueType.NUM,
                                calculatedValueConcepts(), ValueMultiplicity.ONE_TO_N,
                                RequirementType.UserOption,
                                SrTemplateUtils.item(Row.Derivation, 2, RelationshipType.HAS_CONCEPT_MOD, ValueType.CODE,
                                        CodeSequences.Derivation, ValueMultiplicity.ONE, RequirementType.Mandatory),
                                SrTemplateUtils.item(Row.Desc, 2, RelationshipType.INFERRED_FROM, ValueType.TEXT,
                                        CodeSequences.CalculationDescription, ValueMultiplicity.ONE,
                                        RequirementType.UserOption)),
                        SrTemplateUtils.template(Row.Cad2, 1, RelationshipType.HAS_PROPERTIES,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE, MammoCadGeometryTemplate.MammoCadGeometry,
                                ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                        SrTemplateUtils.template(Row.Findings, 1, RelationshipType.INFERRED_FROM,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE, recurse(), ValueMultiplicity.ONE_TO_N,
                                RequirementType.UserOptionConditional),
                        SrTemplateUtils.template(Row.Context, 1, RelationshipType.HAS_OBS_CONTEXT,
                                SrTemplateUtils.SrTemplateInclude.INCLUDE,
                                CadObservationContextTemplate.CadObservationContext, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional)));
    }

    /**
     * Builds the allowed concepts for the Values row by appending the three CALCULATED_VALUES
     * lists in order: CodeSequences, then R2CodeSequences, then ICadCodeSequences.
     * ArrayList.addAll keeps duplicates, so a code present in two lists appears twice. This runs
     * inside the constructor, so each source list must be non-null by then, or addAll throws
     * NullPointerException.
     */
    private static List calculatedValueConcepts() {
        final List list = new ArrayList();
        list.addAll(CodeSequences.CALCULATED_VALUES);
        list.addAll(R2CodeSequences.CALCULATED_VALUES);
        list.addAll(ICadCodeSequences.CALCULATED_VALUES);
        // The working ArrayList stays local, and only the result of finalList is handed to the
        // template description.
        return CollectionUtilities.finalList(list);
    }

    /**
     * Returns the code stored in the root Finding row. parentIs also calls this to decide whether
     * the Calc and Cluster conditions hold.
     */
    public CodeSequence getSingleImageFinding(final SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, Row.Finding);
    }

    public CodeSequence getRenderingIntent(final SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, Row.Intent);
    }

    /**
     * Point is a child of the Intent row at depth 2, but it is still looked up by its own Row
     * constant, like the depth-1 rows.
     */
    public Double getOperatingPoint(final SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, Row.Point);
    }

    public SrTemplateInstance getAlgorithmIdentification(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Algorithm);
    }

    /**
     * Certainty and Cancer are NUM rows, so their values come back through getDouble as a boxed
     * Double rather than as a code sequence.
     */
    public Double getCertaintyOfFinding(final SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, Row.Certainty);
    }

    public Double getProbabilityOfCancer(final SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, Row.Cancer);
    }

    /**
     * Looks in Row.Cad first and falls back to Row.Cad2, because both rows include the geometry
     * template. Example: if only the later Cad2 row was filled, the first lookup yields null and
     * the second returns that instance. If both are filled, Cad wins. When neither is present, the
     * result is whatever the Cad2 lookup returns.
     */
    public SrTemplateInstance getCadGeometry(final SrTemplateInstance instance) {
        final SrTemplateInstance subTemplateInstance = SrTemplateUtils.getSubTemplateInstance(instance, Row.Cad);
        if (subTemplateInstance != null) {
            return subTemplateInstance;
        }
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Cad2);
    }

    public SrTemplateInstance getBreastComposition(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Composition);
    }

    public SrTemplateInstance getBreastGeometry(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Geometry);
    }

    /**
     * The Calc row carries a parentIs condition on IndividualCalcification, so this include is
     * tied to findings whose Finding code equals that value.
     */
    public SrTemplateInstance getIndividualCalcification(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Calc);
    }

    /**
     * The Cluster row is tied in the same way to findings whose code equals CalcificationCluster.
     */
    public SrTemplateInstance getCalcificationCluster(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Cluster);
    }

    public SrTemplateInstance getDensity(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Density);
    }

    public CodeSequence getNippleCharacteristic(final SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, Row.Nipple);
    }

    public SrTemplateInstance getNonLesion(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.NonLesion);
    }

    public SrTemplateInstance getSelectedRegion(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Region);
    }

    /**
     * Quality allows one to many includes, so this returns the whole list from
     * getSubTemplateInstances, indexed by the row's ordinal, rather than a single instance through
     * SrTemplateUtils.
     */
    public List getImageQuality(final SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(Row.Quality.ordinal());
    }

    /**
     * Values is a plain item row, not an include, so its one-to-many entries come from getContent
     * instead of getSubTemplateInstances.
     */
    public List getCalculatedValues(final SrTemplateInstance instance) {
        return instance.getContent(Row.Values.ordinal());
    }

    /**
     * Returns nested findings from the Findings row. Each one is described by this same template
     * through recurse, so the same getters can be applied to every element.
     */
    public List getSingleImageFindings(final SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(Row.Findings.ordinal());
    }

    public SrTemplateInstance getObservationContext(final SrTemplateInstance instance) {
        return SrTemplateUtils.getSubTemplateInstance(instance, Row.Context);
    }

    /**
     * Builds a condition that holds when the instance's Finding code equals value. The singleton
     * is read only when meetsCondition runs, so conditions must not be evaluated before
     * MammoCadSingleImageFinding is assigned. If the Finding lookup returns null,
     * value.equals(null) is false, so the condition fails rather than throwing.
     */
    private static ItemDescriptionCondition parentIs(final CodeSequence value) {
        return new ItemDescriptionCondition() {
            @Override
            public boolean meetsCondition(final SrTemplateInstance instance) {
                return value.equals(MammoCadSingleImageFinding.getSingleImageFinding(instance));
            }
        };
    }

    // Resolved lazily so the template can include itself.
    private static SrTemplateDescriptionProvider recurse() {
        // Returning MammoCadSingleImageFinding directly while the constructor runs would capture
        // null, because the static field is assigned only after the constructor returns. The
        // anonymous provider defers that read until getSrTemplateDescription is called.
        return new SrTemplateDescriptionProvider() {
            @Override
            public SrTemplate getSrTemplateDescription() {
                return MammoCadSingleImageFinding;
            }
        };
    }

    // Rows of the template table; ordinal 0 is a placeholder so ordinals match row numbers.
    public enum Row {
        /**
         * Getters index instances with ordinal(). Inserting, removing or reordering constants
         * shifts every later ordinal and breaks lookups such as getImageQuality, so the order must
         * keep matching the table built in the constructor.
         */
        unused, Finding, Intent, Point, Tracking, Algorithm, Certainty, Cancer, Cad, Composition, CompositionFrom,
        Geometry, Calc, Cluster, Density, Nipple, NonLesion, Region, RegionFrom, ImageRegion, ImageRegionFrom, Quality,
        Values, Derivation, Desc, Cad2, Findings, Context
    }
}
