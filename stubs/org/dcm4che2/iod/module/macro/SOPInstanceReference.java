/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): a reference to an
 * instance, read from an item of a referenced SOP sequence.
 */
package org.dcm4che2.iod.module.macro;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class SOPInstanceReference {
    private final DicomObject mDcmobj;

    public SOPInstanceReference(DicomObject dcmobj) {
        mDcmobj = dcmobj;
    }

    public String getReferencedSOPClassUID() {
        return mDcmobj.getString(Tag.ReferencedSOPClassUID);
    }

    public String getReferencedSOPInstanceUID() {
        return mDcmobj.getString(Tag.ReferencedSOPInstanceUID);
    }
}
