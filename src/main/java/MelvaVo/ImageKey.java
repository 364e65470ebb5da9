/*
 * Immutable value key for one frame of an instance within a series, convertible to and from
 * PersistentImageId. The constructor is private, so instances come only from
 * fromPersistentImageId. Equality and hashing cover the series UID, the SOP instance UID and the
 * frame number together, which suits keys in hash maps and sets.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.series.PersistentImageId;

public class ImageKey {
    public static ImageKey fromPersistentImageId(PersistentImageId location) {
        return new ImageKey(location.getSeriesInstanceUid(), location.getSopInstanceUid(), location.getFrameNumber());
    }

    private final String seriesInstanceUid;
    private final String sopInstanceUid;
    private final int frameNumber;

    /**
     * Rejects a negative frame number with IllegalArgumentException and a null UID with
     * NullPointerException, so later methods need no null checks.
     */
    private ImageKey(String seriesInstanceUid, String sopInstanceUid, int frameNumber) {
        Preconditions.checkArgument(frameNumber >= 0);
        this.seriesInstanceUid = Preconditions.checkNotNull(seriesInstanceUid);
        this.sopInstanceUid = Preconditions.checkNotNull(sopInstanceUid);
        this.frameNumber = frameNumber;
    }

    public String getSeriesInstanceUid() {
        return this.seriesInstanceUid;
    }

    public String getSopInstanceUid() {
        return this.sopInstanceUid;
    }

    public int getFrameNumber() {
        return this.frameNumber;
    }

    public PersistentImageId toPersistentImageId() {
        return new PersistentImageId(this.seriesInstanceUid, this.sopInstanceUid, this.frameNumber);
    }

    @Override
    public String toString() {
        // Example: series "1.2", instance "1.2.3" and frame 0 print as "1.2:1.2.3:0".
        return this.seriesInstanceUid + ":" + this.sopInstanceUid + ":" + this.frameNumber;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.frameNumber;
        result = prime * result + this.seriesInstanceUid.hashCode();
        result = prime * result + this.sopInstanceUid.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals an ImageKey, even
        // with the same fields.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        ImageKey that = (ImageKey) obj;
        if (this.frameNumber != that.frameNumber) {
            return false;
        }
        if (!this.seriesInstanceUid.equals(that.seriesInstanceUid)) {
            return false;
        }
        if (!this.sopInstanceUid.equals(that.sopInstanceUid)) {
            return false;
        }
        return true;
    }
}
