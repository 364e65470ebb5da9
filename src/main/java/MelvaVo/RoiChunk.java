/*
 * An immutable record of a run of ROI pixels in one image: the image id, the starting point and
 * the pixel count.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.awt.Point;

public class RoiChunk
{
    private final ImageId imageId;
    private final Point origin;
    private final int pixelCount;

    public RoiChunk(ImageId imageId, Point origin, int pixelCount)
    {
        this.imageId = imageId;
        // The point is cloned, so later changes to the caller's Point do not move this chunk; a
        // null origin throws here.
        this.origin = (Point)origin.clone();
        this.pixelCount = pixelCount;
    }

    public ImageId getImageId()
    {
        return imageId;
    }

    public int getX()
    {
        return origin.x;
    }

    public int getY()
    {
        return origin.y;
    }

    public int getPixelCount()
    {
        return pixelCount;
    }

    @Override
    public String toString()
    {
        return "RoiChunk: " + pixelCount + " pixels starting at " + origin;
    }
}
