package com.syrobex.datamodels.dicom;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * An immutable object that can resolve an instance from the standard definition of a Referenced SOP Instance UID,
 * it's specific frame number and it's associated SOP Class UID.
 */
public class ReferencedImageIdentifier {

    private final ReferencedSopInstance mRefSopInstance;
    private final int mFrameNumber;

    /**
     * Without a frame number the identifier stores -1.
     */
    public ReferencedImageIdentifier(String sopInstanceUid, String sopClassUid) {
        this(sopInstanceUid, sopClassUid, null);
    }
    
    public ReferencedImageIdentifier(String sopInstanceUid, String sopClassUid, Integer frameNumber) {
        // The constructor takes instance then class, but ReferencedSopInstance takes class then
        // instance.
        mRefSopInstance = new ReferencedSopInstance(sopClassUid, sopInstanceUid);
        // Null and negative frame numbers both collapse to -1, so frame -5 and no frame compare
        // equal.
        if (frameNumber != null && frameNumber.intValue() >= 0) {
            mFrameNumber = frameNumber.intValue();
        } else {
            mFrameNumber = -1;
        }
    }


    /**
     * Gets the Referenced SOP Instance which is nested inside the Referenced Image Sequence.
     * 
     * @return the referenced SOP instance.
     */
    public ReferencedSopInstance getReferencedSopInstance() {
        return mRefSopInstance;
    }
    
    public String getSopClassUid() {
        return mRefSopInstance.getSopClassUid();
    }

    public String getSopInstanceUid() {
        return mRefSopInstance.getSopInstanceUid();
    }

    /**
     * Gets the frame number that this identifier references.
     * 
     * @return the frame number, or -1 if it's not specified or negative
     */
    public int getFrameNumber() {
        return mFrameNumber;
    }
    
    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null, and it lets subclasses compare equal to this
        // class.
        if (!(obj instanceof ReferencedImageIdentifier)) { return false; }
        if (this == obj) {
            return true;
        }

        ReferencedImageIdentifier other = (ReferencedImageIdentifier) obj;
        return new EqualsBuilder()
            .append(getSopInstanceUid(), other.getSopInstanceUid())
            .append(mFrameNumber, other.mFrameNumber)
            .append(getSopClassUid(), other.getSopClassUid())
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, keeping the two consistent.
        return new HashCodeBuilder(3423, 75)
            .append(getSopInstanceUid())
            .append(mFrameNumber)
            .append(getSopClassUid())
            .toHashCode();
    }

    @Override
    public String toString() {
        return String.format("SOP Class UID: %s, SOP instance UID: %s, Frame Number: %s", getSopClassUid(), getSopInstanceUid(), getFrameNumber());
    }


}
