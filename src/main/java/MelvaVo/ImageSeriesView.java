/*
 * Declares a refreshable view of an image series that also serves as a time source.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public interface ImageSeriesView extends TimeSource {
    public void refresh();

    public ImageSeries getSeries();

    public int getImageCount();

    public CachedImage getImageOf(ImageId imageId);

    @Override
    public long getTime();

}
