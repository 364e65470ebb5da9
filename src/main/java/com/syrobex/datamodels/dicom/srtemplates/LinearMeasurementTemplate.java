/*
 * Describes one shared SR template for a numeric linear measurement. Its coordinates come either
 * from a single path row or from a list of path-vertex rows, and each has its own image-reference
 * rows. The getters read row 2 first and fall back to row 5 only when row 2 yields nothing. The
 * image-reference lookup depends on the graphic type that getGraphicType derives in the same way.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.RelationshipType.INFERRED_FROM;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.RelationshipType.SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.ValueType.IMAGE;
import static com.syrobex.datamodels.dicom.sr.ValueType.SCOORD;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.TWO_TO_N;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ICadCodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.GraphicType;
import com.syrobex.datamodels.dicom.sr.SpatialCoordinatesContentItem;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

import java.util.ArrayList;
import java.util.List;

public class LinearMeasurementTemplate extends DefaultSrTemplate {

  public static final LinearMeasurementTemplate LinearMeasurement = new LinearMeasurementTemplate();

  private LinearMeasurementTemplate() {
    // Row 1's concept name may be any code in the combined list from linearMeasurements. Rows 2
    // and 5 are alternative coordinate sources, and row 5 requires two or more entries. Each
    // carries two image-reference rows (3/4 and 6/7), which getReferencedImageIdentifier reads.
    super("1400", "LinearMeasurement", SrTemplateUtils.item(1,
        0,
        ValueType.NUM,
        linearMeasurements(),
        ONE,
        RequirementType.Mandatory,
        SrTemplateUtils.item(2,
            1,
            INFERRED_FROM,
            SCOORD,
            CodeSequences.Path,
            ONE,
            RequirementType.UserOptionConditional,
            SrTemplateUtils.item(3,
                2,
                R_SELECTED_FROM,
                IMAGE,
                ONE,
                RequirementType.MandatoryConditional),
            SrTemplateUtils.item(4,
                2,
                SELECTED_FROM,
                IMAGE,
                ONE,
                RequirementType.MandatoryConditional)),
        SrTemplateUtils.item(5,
            1,
            INFERRED_FROM,
            SCOORD,
            CodeSequences.PathVertex,
            TWO_TO_N,
            RequirementType.UserOptionConditional,
            SrTemplateUtils.item(6,
                2,
                R_SELECTED_FROM,
                IMAGE,
                ONE,
                RequirementType.MandatoryConditional),
            SrTemplateUtils.item(7,
                2,
                SELECTED_FROM,
                IMAGE,
                ONE,
                RequirementType.MandatoryConditional))));
  }

  /**
   * Copies the general list into a new ArrayList before appending the ICad codes, so this call
   * does not extend the shared CodeSequences list.
   */
  private static List linearMeasurements() {
    List list = new ArrayList(CodeSequences.LINEAR_MEASUREMENTS);
    list.addAll(ICadCodeSequences.LINEAR_MEASUREMENTS);
    return list;
  }

  public CodeSequence getMeasurementType(SrTemplateInstance instance) {
    return SrTemplateUtils.getConceptName(instance, 1);
  }

  public Double getMeasurementValue(SrTemplateInstance instance) {
    return SrTemplateUtils.getDouble(instance, 1);
  }

  public CodeSequence getMeasurementUnits(SrTemplateInstance instance) {
    return SrTemplateUtils.getUnits(instance, 1);
  }

  public GraphicType getGraphicType(SrTemplateInstance instance) {
    SpatialCoordinatesContentItem item = SrTemplateUtils.getSpatialCoordinates(instance, 2);
    if (item == null) {
      // When row 2 has no path, the first vertex's graphic type stands for the whole measurement.
      // This relies on row 5 holding at least one entry.
      item = (SpatialCoordinatesContentItem) SrTemplateUtils.getSpatialCoordinatesList(instance, 5).get(0);
    }

    return item.getGraphicType();
  }

  @SuppressWarnings("unchecked")
  public List<SpatialCoordinatesContentItem> getGraphicData(SrTemplateInstance instance) {
    // The unchecked cast assumes the content of row 2 consists of coordinate items, matching the
    // SCOORD value type declared for that row.
    List<SpatialCoordinatesContentItem> hasProperties = instance.getContent(2);
    if (!hasProperties.isEmpty()) {
      return hasProperties;
    }

    return instance.getContent(5);
  }

  public ReferencedImageIdentifier getReferencedImageIdentifier(SrTemplateInstance instance) {
    // A POINT graphic type selects the image rows nested under the vertex rows (6 and 7). Any
    // other type reads rows 3 and 4 under the path row.
    if (GraphicType.POINT == getGraphicType(instance)) {
      return SrTemplateUtils.getReferencedImageIdentifier(instance, 6, 7);
    }
    return SrTemplateUtils.getReferencedImageIdentifier(instance, 3, 4);
  }
}
