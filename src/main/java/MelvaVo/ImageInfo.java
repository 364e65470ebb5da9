package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Minimal view of an image: its id, label and whether its region of interest is complete, and
 * the series it belongs to and whether its view is selected.
 */
public abstract interface ImageInfo {
    public boolean isRoiComplete();

    public ImageId getImageId();

    public String getLabel();

    public String getSeriesUid();

    public boolean isSelected();
}
