package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Minimal view of an image: its id, display name and whether it can be shown.
 */
public abstract interface ImageInfo {
    public boolean isDisplayable();

    public ImageId getImageId();

    public String getDisplayName();
}
