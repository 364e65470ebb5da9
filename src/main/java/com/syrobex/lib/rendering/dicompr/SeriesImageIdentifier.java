/*
 * Immutable key for one image, made of series UID, SOP instance UID and frame number.
 * PresentationStateObject uses it to map softcopy VOI LUT and displayed area selection items to
 * images. Equality and hash cover all three fields, and a frame of -1 marks the wildcard used when
 * the PR gives no frame. Because equals compares frames exactly, a wildcard key matches only
 * another wildcard key, so a lookup with a concrete frame does not find it.
 */
package com.syrobex.lib.rendering.dicompr;

import com.google.common.base.Preconditions;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;

public class SeriesImageIdentifier {

    private final String mSeriesInstanceUid;
    private final String mSopInstanceUid;
    private final int mFrameNumber;

    /** Frame number to use when the presentation state object does not have a frame number. */
    private static final int WILDCARD_FRAME_NUMBER = -1;

    /**
     * Both UIDs must be non-null or Preconditions throws NullPointerException; the frame goes
     * unchecked here so the wildcard factory can pass -1.
     */
    private SeriesImageIdentifier(String seriesInstanceUid, String sopInstanceUid, int frameNumber) {

        mSeriesInstanceUid = Preconditions.checkNotNull(seriesInstanceUid);
        mSopInstanceUid = Preconditions.checkNotNull(sopInstanceUid);
        this.mFrameNumber = frameNumber;
    }

    /** Create with a known frame number available in the PR file. An available frame number should be used if possible. */
    public static SeriesImageIdentifier create(String seriesInstanceUid, String sopInstanceUid, int frameNumber) {

        // Frame 0 is valid; negatives throw IllegalArgumentException, leaving -1 to the wildcard
        // factory alone.
        Preconditions.checkArgument(frameNumber >= 0, "Frame number must be >= 0: " + frameNumber);
        return new SeriesImageIdentifier(seriesInstanceUid, sopInstanceUid, frameNumber);
    }

    /** Create with a wildcard frame number. A wildcard frame number should be used when the PR file doesn't provide one. */
    public static SeriesImageIdentifier createWithWildcardFrameNumber(String seriesInstanceUid, String sopInstanceUid) {

        return new SeriesImageIdentifier(seriesInstanceUid, sopInstanceUid, WILDCARD_FRAME_NUMBER);
    }

    public String getSeriesInstanceUid() {

        return mSeriesInstanceUid;
    }

    public String getSopInstanceUid() {

        return mSopInstanceUid;
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // Combines the same three fields that equals compares, so equal keys hash alike.
        result = prime * result + mSeriesInstanceUid.hashCode();
        result = prime * result + mSopInstanceUid.hashCode();
        result = prime * result + mFrameNumber;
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
        // getClass rather than instanceof means a subclass instance never equals a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SeriesImageIdentifier other = (SeriesImageIdentifier) obj;
        if (!mSeriesInstanceUid.equals(other.mSeriesInstanceUid)) {
            return false;
        }
        if (!mSopInstanceUid.equals(other.mSopInstanceUid)) {
            return false;
        }
        if (mFrameNumber != other.mFrameNumber) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.format("Series Instance UID: %s, SOP instance UID: %s, Frame Number: %s",
                mSeriesInstanceUid, mSopInstanceUid, mFrameNumber);
    }

    /**
     * A missing element passes null and a negative frame fails the check in create, so this throws
     * instead of building a partial key.
     */
    public static SeriesImageIdentifier createFromDicomValueAccessor(ImageDicomValueAccessor accessor) {
        return SeriesImageIdentifier.create(
                accessor.getElementValueString(426, null),
                accessor.getElementValueString(63, null),
                accessor.getFrameNumber());
    }

}
