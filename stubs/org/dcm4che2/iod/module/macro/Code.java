/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): a coded entry, read
 * from an item of a code sequence.
 */
package org.dcm4che2.iod.module.macro;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Code {
    private final DicomObject mDcmobj;

    public Code(DicomObject dcmobj) {
        mDcmobj = dcmobj;
    }

    /** The code of the first item of the sequence, null when there is none. */
    public static Code valueOf(DicomObject dcmobj, int sequenceTag) {
        DicomObject item = dcmobj.getNestedDicomObject(sequenceTag);
        return item == null ? null : new Code(item);
    }

    public String getCodeValue() {
        return mDcmobj.getString(Tag.CodeValue);
    }

    public String getCodingSchemeDesignator() {
        return mDcmobj.getString(Tag.CodingSchemeDesignator);
    }

    public String getCodingSchemeVersion() {
        return mDcmobj.getString(Tag.CodingSchemeVersion);
    }

    public String getCodeMeaning() {
        return mDcmobj.getString(Tag.CodeMeaning);
    }
}
