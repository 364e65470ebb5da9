/*
 * Describes one shared SR template with a mandatory breast outline coordinate row and an optional
 * pectoral muscle outline row. Each outline has a mandatory child row that references the image
 * its coordinates were selected from. The four getters form two pairs: one getter returns an
 * outline's coordinates, and the other returns the image reference nested beneath that outline.
 * Each getter finds its row by the number set in the constructor.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.ValueType.IMAGE;
import static com.syrobex.datamodels.dicom.sr.ValueType.SCOORD;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;

import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.SpatialCoordinatesContentItem;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

public class MammoCadBreastGeometryTemplate extends DefaultSrTemplate {

  public static final MammoCadBreastGeometryTemplate MammoCadBreastGeometry = new MammoCadBreastGeometryTemplate();

  private MammoCadBreastGeometryTemplate() {
    // Rows 2 and 4 are passed inside rows 1 and 3 at depth 1, so each image reference is a child
    // of its own outline.
    super("4008", "MammoCadBreastGeometry", 
        item(1, 0, SCOORD, CodeSequences.BreastOutline, ONE, RequirementType.Mandatory,
            item(2, 1, R_SELECTED_FROM, IMAGE, ONE, RequirementType.Mandatory)),
        item(3, 0, SCOORD, CodeSequences.PectoralMuscleOutline, ONE, RequirementType.UserOption,
            item(4, 1, R_SELECTED_FROM, IMAGE, ONE, RequirementType.Mandatory)));
  }

  public SpatialCoordinatesContentItem getBreastOutline(SrTemplateInstance instance) {
    return SrTemplateUtils.getSpatialCoordinates(instance, 1);
  }

  public ReferencedImageIdentifier getBreastOutlineReferencedImage(SrTemplateInstance instance) {
    // Uses the R-prefixed lookup, which matches the R_SELECTED_FROM relationship declared on row
    // 2.
    return SrTemplateUtils.getRReferencedImageIdentifier(instance, 2);
  }

  public SpatialCoordinatesContentItem getPectoralMuscleOutline(SrTemplateInstance instance) {
    return SrTemplateUtils.getSpatialCoordinates(instance, 3);
  }

  public ReferencedImageIdentifier getPectoralMuscleOutlineReferencedImage(SrTemplateInstance instance) {
    // Like the breast outline lookup, this reads the child row (4) rather than the coordinate row
    // (3).
    return SrTemplateUtils.getRReferencedImageIdentifier(instance, 4);
  }

}
