/*
 * Defines one shared structured-report template for an area measurement and reads values back out
 * of instances built against it. The constructor gives the superclass a tree of numbered items: a
 * mandatory NUM item at the root, a conditionally mandatory SCOORD outline under it with
 * INFERRED_FROM, and two conditionally mandatory IMAGE items under the outline. Each getter passes
 * an item number from that tree to an SrTemplateUtils helper, so the numbers in the constructor
 * and in the getters must stay in step.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.CodeSequences.AREA_MEASUREMENTS;
import static com.syrobex.datamodels.dicom.CodeSequences.AreaOutline;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.INFERRED_FROM;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.SpatialCoordinatesContentItem;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

public class AreaMeasurementTemplate extends DefaultSrTemplate {

    /**
     * Built once when the class is initialized; the constructor is private, so this field is the
     * only instance callers can reach.
     */
    public static final AreaMeasurementTemplate AreaMeasurement = new AreaMeasurementTemplate();

    private AreaMeasurementTemplate() {
        // In each item call the first argument is the number the getters look up, and the second
        // matches the nesting depth, so a child is always one level deeper than its parent.
        super("1401", "AreaMeasurement",
                item(
                    1,
                    0,
                    ValueType.NUM,
                    AREA_MEASUREMENTS,
                    ONE,
                    Mandatory,
                    item(
                        2,
                        1,
                        INFERRED_FROM,
                        ValueType.SCOORD,
                        AreaOutline,
                        ONE,
                        MandatoryConditional,
                        item(
                            3,
                            2,
                            R_SELECTED_FROM,
                            ValueType.IMAGE,
                            ONE,
                            MandatoryConditional),
                        item(
                            4,
                            2,
                            SELECTED_FROM,
                            ValueType.IMAGE,
                            ONE,
                            MandatoryConditional))));
    }

    public Double getMeasurement(SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, 1);
    }

    /**
     * Units come from root item 1, the same item that holds the measured value.
     */
    public CodeSequence getUnits(SrTemplateInstance instance) {
        return SrTemplateUtils.getUnits(instance, 1);
    }

    public SpatialCoordinatesContentItem getGraphicData(SrTemplateInstance instance) {
        return SrTemplateUtils.getSpatialCoordinates(instance, 2);
    }

    /**
     * Passes both image items under the outline, the R_SELECTED_FROM item 3 and the SELECTED_FROM
     * item 4, and leaves the choice between them to the helper.
     */
    public ReferencedImageIdentifier getReferencedImageIdentifier(SrTemplateInstance instance) {
        return SrTemplateUtils.getReferencedImageIdentifier(instance, 3, 4);
    }
}
