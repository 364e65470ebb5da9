package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Minimal view of an image: its id, label and whether its region of interest is complete.
 */
public abstract interface ImageInfo {
    public boolean isRoiComplete();

    public ImageId getImageId();

    public String getLabel();
}
