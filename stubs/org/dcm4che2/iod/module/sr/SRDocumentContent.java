/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): one content item of
 * a structured report, with its relationship and the value of its value type.
 */
package org.dcm4che2.iod.module.sr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.iod.module.macro.Code;
import org.dcm4che2.iod.module.macro.SOPInstanceReference;

public class SRDocumentContent extends SRDocumentContentModule {

    public SRDocumentContent(DicomObject dcmobj) {
        super(dcmobj);
    }

    /** Null for an item that points at another by its identifier. */
    public String getValueType() {
        return mDcmobj.getString(Tag.ValueType);
    }

    public String getRelationshipType() {
        return mDcmobj.getString(Tag.RelationshipType);
    }

    public int[] getReferencedContentItemIdentifier() {
        return mDcmobj.get(Tag.ReferencedContentItemIdentifier) == null ? null : mDcmobj.getInts(Tag.ReferencedContentItemIdentifier);
    }

    public String getTextValue() {
        return mDcmobj.getString(Tag.TextValue);
    }

    public Date getDate() {
        return parse("yyyyMMdd", mDcmobj.getString(Tag.Date));
    }

    /** HHmmss with any fraction of a second left out; hours alone or with minutes also read. */
    public Date getTime() {
        String time = mDcmobj.getString(Tag.Time);
        if (time == null) {
            return null;
        }
        time = time.replace(":", "");
        int fraction = time.indexOf('.');
        time = fraction < 0 ? time : time.substring(0, fraction);
        return parse("HHmmss".substring(0, Math.min(6, time.length())), time);
    }

    public Code getConceptCode() {
        return Code.valueOf(mDcmobj, Tag.ConceptCodeSequence);
    }

    public MeasuredValue getMeasuredValue() {
        DicomObject item = mDcmobj.getNestedDicomObject(Tag.MeasuredValueSequence);
        return item == null ? null : new MeasuredValue(item);
    }

    public SOPInstanceReference getReferencedSOPInstance() {
        DicomObject item = mDcmobj.getNestedDicomObject(Tag.ReferencedSOPSequence);
        return item == null ? null : new SOPInstanceReference(item);
    }

    private static Date parse(String pattern, String value) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a DICOM date or time: " + value, e);
        }
    }
}
