/*
 * An immutable record of a reslice's source range: the first and last source images by ImageId and
 * by SOP instance UID, a reference UID and a slice count. No argument is checked, so any of them
 * may be null and the count is kept as given. ResliceSource reads the two SOP UIDs to pick out the
 * range of source images.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public final class ReslicePlan
{
    private final ImageId firstImageId;
    private final ImageId lastImageId;
    private final String firstSopUid;
    private final String lastSopUid;
    private final String referenceUid;
    private final int sliceCount;

    public ReslicePlan( ImageId firstImageId, ImageId lastImageId, String firstSopUid, String lastSopUid, String referenceUid, int sliceCount )
    {
        this.firstImageId = firstImageId;
        this.lastImageId = lastImageId;
        this.firstSopUid = firstSopUid;
        this.lastSopUid = lastSopUid;
        this.referenceUid = referenceUid;
        this.sliceCount = sliceCount;
    }

    public ImageId getFirstImageId()
    {
        return firstImageId;
    }

    public ImageId getLastImageId()
    {
        return lastImageId;
    }

    public String getFirstSopUid()
    {
        return firstSopUid;
    }

    public String getLastSopUid()
    {
        return lastSopUid;
    }

    public String getReferenceUid()
    {
        return referenceUid;
    }

    public int getSliceCount()
    {
        return sliceCount;
    }
}
