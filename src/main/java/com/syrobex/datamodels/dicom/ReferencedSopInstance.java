package com.syrobex.datamodels.dicom;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * A simple DICOM data transfer object. This object is supposed to be immutable
 * since all attribute object references are final.
 */
public class ReferencedSopInstance {

    /**
     * Both UIDs may be null; equals and hashCode handle null explicitly.
     */
    private final String mSopClassUid;
    private final String mSopInstanceUid;
    
    public ReferencedSopInstance(String sopClassUid, String sopInstanceUid) {
        mSopClassUid = sopClassUid;
        mSopInstanceUid = sopInstanceUid;
    }


    public String getSopClassUid() {
        return mSopClassUid;
    }
    
    public String getSopInstanceUid() {
        return mSopInstanceUid;
    }
    
    /**
     * Creates a new DICOM object holding the referenced SOP class and instance UIDs.
     */
    public DicomObject asDicomObject() throws DicomException {
        // Each call builds a fresh object, so changes to it never reach this instance.
        DicomObject dobj = new DicomObject();
        // Referenced SOP Class UID
        dobj.set(115, getSopClassUid());
        // Referenced SOP Instance UID
        dobj.set(116, getSopInstanceUid());
        return dobj;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Class UID is hashed before instance UID; swapping the two values gives a different hash.
        result = prime * result + ((mSopClassUid == null) ? 0 : mSopClassUid.hashCode());
        result = prime * result + ((mSopInstanceUid == null) ? 0 : mSopInstanceUid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReferencedSopInstance other = (ReferencedSopInstance) obj;
        if (mSopClassUid == null) {
            if (other.mSopClassUid != null) { return false; }
        } else if (!mSopClassUid.equals(other.mSopClassUid)) { return false; }
        if (mSopInstanceUid == null) {
            if (other.mSopInstanceUid != null) { return false; }
        } else if (!mSopInstanceUid.equals(other.mSopInstanceUid)) { return false; }
        return true;
    }
}
