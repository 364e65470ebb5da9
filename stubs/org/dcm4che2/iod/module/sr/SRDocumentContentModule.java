/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): the content of a
 * structured report, read from its data set: the root container and its content items.
 */
package org.dcm4che2.iod.module.sr;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.iod.module.macro.Code;

public class SRDocumentContentModule {
    protected final DicomObject mDcmobj;

    public SRDocumentContentModule(DicomObject dcmobj) {
        mDcmobj = dcmobj;
    }

    public DicomObject getDicomObject() {
        return mDcmobj;
    }

    public Code getConceptNameCode() {
        return Code.valueOf(mDcmobj, Tag.ConceptNameCodeSequence);
    }

    public String getContinuityOfContent() {
        return mDcmobj.getString(Tag.ContinuityOfContent);
    }

    /** The items of the content sequence, null when there is no content sequence. */
    public SRDocumentContent[] getContent() {
        DicomElement sq = mDcmobj.get(Tag.ContentSequence);
        if (sq == null || sq.vr() != VR.SQ) {
            return null;
        }
        SRDocumentContent[] content = new SRDocumentContent[sq.countItems()];
        for (int i = 0; i < content.length; i++) {
            content[i] = new SRDocumentContent(sq.getDicomObject(i));
        }
        return content;
    }
}
