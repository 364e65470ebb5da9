/*
 * Immutable key that pairs an image id with its display mode, modality and an optional mammography
 * view. Id, mode and modality must be non-null, while the view may be null.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.PersistentImageId;

public class MammographyImageKey {
    /**
     * Sentinel for "no image". isEmpty tests identity against this instance, so another key built
     * from the same values is not considered empty.
     */
    public static final MammographyImageKey EMPTY = new MammographyImageKey(
        ImageKey.fromPersistentImageId(PersistentImageId.NOT_USED),
        ImageDisplayMode.ERROR,
        Modality.UNKNOWN,
        null);

    private final ImageKey imageId;
    private final ImageDisplayMode type;
    private final Modality modality;
    private final MammographyView mammographyView;

    public MammographyImageKey(ImageKey imageId, ImageDisplayMode type,
            Modality modality, MammographyView mammographyView) {
        this.imageId = Preconditions.checkNotNull(imageId);
        this.type = Preconditions.checkNotNull(type);
        this.modality = Preconditions.checkNotNull(modality);
        // Only field allowed to be null, so callers of getMammographyView must handle null.
        this.mammographyView = mammographyView;
    }

    public ImageKey getImageId() {
        return imageId;
    }

    public ImageDisplayMode getType() {
        return type;
    }

    public Modality getModality() {
        return modality;
    }

    public MammographyView getMammographyView() {
        return mammographyView;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
