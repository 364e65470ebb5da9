/*
 * Holds a center point, an optional outline and the referenced image. Each is stored as given,
 * with no copy or null check.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;

import java.awt.geom.Point2D;

public class OutlineAnchor {

    private final Point2D center;
    private final GraphicTypeSet outline;
    private final ReferencedImageIdentifier referencedImage;

    public OutlineAnchor(Point2D center,
                         GraphicTypeSet outline,
                         ReferencedImageIdentifier referencedImage) {
        this.center = center;
        this.outline = outline;
        this.referencedImage = referencedImage;
    }

    public Point2D getCenter() { return center; }

    public GraphicTypeSet getOutline() { return outline; }

    public ReferencedImageIdentifier getReferencedImage() {
        return referencedImage;
    }

    @Override
    public String toString() {
        // Reports only whether an outline exists. It needs a non-null referenced image, or the
        // getSopInstanceUid call throws.
        return String.format("%s [Center=%s, HasOutline=%s ReferencedImage=%s]",
                this.getClass().getSimpleName(), getCenter(), getOutline() != null, getReferencedImage().getSopInstanceUid());
    }

}
