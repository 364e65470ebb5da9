/*
 * Declares SR template 4023, which describes CAD operating points in two layouts. One has maximum
 * and recommended points (rows 1 and 2) and an optional table (row 3) naming X and Y concepts
 * (rows 4 and 5) with operating points (row 6) that each carry a description and two numeric
 * values. The other is a list of level-0 operating points (row 11) with an R2 X-axis label and
 * values (rows 10 and 12). Rows 8 and 9 use conceptMatcher instead of a fixed concept, so their
 * concept names depend on codes already held in the instance at rows 4 and 5.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.R2CodeSequences;
import com.syrobex.datamodels.dicom.sr.ContentItem;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.ContentItemDescription;
import com.syrobex.datamodels.dicom.sr.template.ContentItemDescriptionMatcher;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

public class CadOperatingPointsTemplate extends DefaultSrTemplate {

    public static final CadOperatingPointsTemplate CadOperatingPoints = new CadOperatingPointsTemplate();

    private CadOperatingPointsTemplate() {
        // Row 6 is ONE_TO_N, so rows 7 to 9 describe the children of each operating point in the
        // table, not one shared set.
        super("4023", "CadOperatingPoints",
                item(1, 0, RelationshipType.HAS_PROPERTIES, ValueType.NUM, CodeSequences.MaximumCadOperatingPoint,
                        ValueMultiplicity.ONE, RequirementType.Mandatory),
                item(2, 0, RelationshipType.HAS_PROPERTIES, ValueType.NUM, CodeSequences.RecommendedCadOperatingPoint,
                        ValueMultiplicity.ONE, RequirementType.UserOption),
                item(3, 0, RelationshipType.HAS_PROPERTIES, ValueType.CONTAINER, CodeSequences.CadOperatingPointTable,
                        ValueMultiplicity.ONE, RequirementType.UserOption,
                        item(4, 1, RelationshipType.CONTAINS, ValueType.CODE, CodeSequences.XConcept,
                                ValueMultiplicity.ONE, RequirementType.Mandatory),
                        item(5, 1, RelationshipType.CONTAINS, ValueType.CODE, CodeSequences.YConcept,
                                ValueMultiplicity.ONE, RequirementType.Mandatory),
                        item(6, 1, RelationshipType.CONTAINS, ValueType.NUM, CodeSequences.CadOperatingPoint,
                                ValueMultiplicity.ONE_TO_N, RequirementType.Mandatory,
                                item(7, 2, RelationshipType.HAS_PROPERTIES, ValueType.TEXT,
                                        CodeSequences.CadOperatingPointDescription, ValueMultiplicity.ONE, RequirementType.UserOption),
                                item(8, 2, RelationshipType.HAS_PROPERTIES, ValueType.NUM, conceptMatcher(8, 4),
                                        ValueMultiplicity.ONE, RequirementType.Mandatory),
                                item(9, 2, RelationshipType.HAS_PROPERTIES, ValueType.NUM, conceptMatcher(9, 5),
                                        ValueMultiplicity.ONE, RequirementType.Mandatory)
                        )),
                item(10, 0, RelationshipType.HAS_PROPERTIES, ValueType.CODE, R2CodeSequences.R2XAxisLabel,
                        ValueMultiplicity.ONE, RequirementType.UserOption),
                item(11, 0, RelationshipType.CONTAINS, ValueType.NUM, CodeSequences.CadOperatingPoint,
                        ValueMultiplicity.ONE_TO_N, RequirementType.Mandatory,
                        item(12, 1, RelationshipType.HAS_PROPERTIES, ValueType.NUM, R2CodeSequences.R2XAxisValue,
                                ValueMultiplicity.ONE, RequirementType.Mandatory)));
    }

    /**
     * Reads row 1; the getter names drop the word Cad that the concepts carry.
     */
    public Double getMaximumOperatingPoint(SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, 1);
    }

    public Double getRecommendedOperatingPoint(SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, 2);
    }

    /**
     * Rows 4 and 5 supply the codes that the matchers of rows 8 and 9 compare against.
     */
    public CodeSequence getXConcept(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, 4);
    }

    public CodeSequence getYConcept(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, 5);
    }

    /**
     * Matches items whose value type fits the given row and whose concept name equals the code
     * found at the target row.
     */
    private static ContentItemDescriptionMatcher conceptMatcher(final int myTemplateRow, final int targetTemplateRow) {
        // The matcher stands in for a concept code, so it is passed in the item call where the
        // other rows pass a CodeSequence.
        return new ContentItemDescriptionMatcher() {
            @Override
            public boolean matches(SrTemplateInstance instance, ContentItem item) {
                // Value type is checked first, and the instance is read only for items that pass.
                // For row 8 a candidate must be NUM, like row 8 itself, before its concept name is
                // compared with row 4.
                if (!checkValueType(instance.getTemplate(), myTemplateRow, item)) {
                    return false;
                } else {
                    return checkConceptValue(targetTemplateRow, instance, item);
                }
            }

            private boolean checkValueType(SrTemplate template, int myRow, ContentItem item) {
                // The description is cast to ContentItemDescription, so the row number given must
                // be described by an item call.
                return ((ContentItemDescription) template.getItemDescription(myRow)).getValueType() == item.getValueType();
            }

            private boolean checkConceptValue(int targetRow, SrTemplateInstance instance, ContentItem item) {
                // Only CODE rows hold a code to compare against; rows 4 and 5 are CODE, so the
                // calls in this constructor pass this check.
                if (((ContentItemDescription) instance.getTemplate().getItemDescription(targetRow)).getValueType() != ValueType.CODE) {
                    throw new IllegalArgumentException("concepMatcher() works only for CODE content item descriptions");
                }
                // Reads whatever the instance holds for the target row when matching runs, so the
                // result depends on that row having been filled.
                CodeSequence id = SrTemplateUtils.getCodeSequence(instance, targetRow);
                if (id == null) {
                    // With no code at the target row, only items that also have no concept name
                    // match.
                    return item.getConceptName() == null;
                } else {
                    // Example: if row 4 holds a given X concept code, a NUM child of an operating
                    // point matches row 8 only when its concept name equals that same code.
                    return id.equals(item.getConceptName());
                }
            }
        };
    }

}
