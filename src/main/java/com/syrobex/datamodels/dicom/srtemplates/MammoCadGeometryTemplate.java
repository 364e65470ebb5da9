/*
 * Defines the CAD geometry template as six numbered rows and reads them back by number. It has
 * three depth-0 spatial-coordinate items: center (one, mandatory), outline (one, optional) and
 * secondary graphics (one or more, optional). Each has a mandatory depth-1 IMAGE child, linked by
 * R_SELECTED_FROM, that names the image the coordinates lie on. Odd rows carry coordinates and
 * even rows carry the referenced image, and the getters hard-code these numbers, so the
 * constructor and the getters must change together.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.SpatialCoordinatesContentItem;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;

import java.util.List;

import static com.syrobex.datamodels.dicom.sr.RelationshipType.R_SELECTED_FROM;
import static com.syrobex.datamodels.dicom.sr.ValueType.IMAGE;
import static com.syrobex.datamodels.dicom.sr.ValueType.SCOORD;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.UserOption;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getRReferencedImageIdentifier;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getSpatialCoordinates;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;

/**
 * SR template TID 4021: mammography CAD geometry.
 */
public class MammoCadGeometryTemplate extends DefaultSrTemplate {

    /**
     * The only instance, since the constructor is private.
     */
    public static final MammoCadGeometryTemplate MammoCadGeometry = new MammoCadGeometryTemplate();

    private MammoCadGeometryTemplate() {
        // Rows 2, 4 and 6 are declared at depth 1 inside their coordinate item and use no concept
        // code, only the IMAGE value type.
        super("4021", "MammoCadGeometry", item(1, 0, SCOORD, CodeSequences.Center, ONE, Mandatory,
                                               item(2, 1, R_SELECTED_FROM, IMAGE, ONE, Mandatory)),

              item(3, 0, SCOORD, CodeSequences.Outline, ONE, UserOption,
                   item(4, 1, R_SELECTED_FROM, IMAGE, ONE, Mandatory)),

              item(5, 0, SCOORD, CodeSequences.GEOMETRY_SECONDARY_GRAPHICS, ONE_TO_N, UserOption,
                   item(6, 1, R_SELECTED_FROM, IMAGE, ONE, Mandatory)));
    }

    public SpatialCoordinatesContentItem getCenter(SrTemplateInstance root) {
        return getSpatialCoordinates(root, 1);
    }

    public ReferencedImageIdentifier getCenterReferencedImage(SrTemplateInstance root) {
        // Row 2 is the image child of the center coordinates, returned as a referenced image
        // identifier.
        return getRReferencedImageIdentifier(root, 2);
    }

    public SpatialCoordinatesContentItem getOutline(SrTemplateInstance root) {
        // Row 3 is UserOption, so a document may lack an outline.
        return getSpatialCoordinates(root, 3);
    }

    public ReferencedImageIdentifier getOutlineReferencedImage(SrTemplateInstance root) {
        return getRReferencedImageIdentifier(root, 4);
    }

    public List getSecondaryRepresentation(SrTemplateInstance root) {
        // Row 5 allows one to many items, so this reads the raw content list from the instance
        // instead of using a single-value helper.
        return root.getContent(5);
    }

    public ReferencedImageIdentifier getSecondRepresentationReferencedImage(SrTemplateInstance root) {
        // Reads row 6, the image child declared under the secondary graphics item, as one
        // identifier.
        return getRReferencedImageIdentifier(root, 6);
    }
}
