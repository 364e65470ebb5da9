/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central), written from the
 * project's callers: the DICOM value representations, with the header form and byte swapping
 * that each one needs.
 */
package org.dcm4che2.data;

public enum VR {
    AE(1, false, ' '), AS(1, false, ' '), AT(2, false, 0), CS(1, false, ' '), DA(1, false, ' '),
    DS(1, false, ' '), DT(1, false, ' '), FL(4, false, 0), FD(8, false, 0), IS(1, false, ' '),
    LO(1, false, ' '), LT(1, false, ' '), OB(1, true, 0), OF(4, true, 0), OW(2, true, 0),
    PN(1, false, ' '), SH(1, false, ' '), SL(4, false, 0), SQ(1, true, 0), SS(2, false, 0),
    ST(1, false, ' '), TM(1, false, ' '), UI(1, false, 0), UL(4, false, 0), UN(1, true, 0),
    US(2, false, 0), UT(1, true, ' ');

    private final int mUnit;
    private final boolean mLongHeader;
    private final byte mPadding;

    VR(int unit, boolean longHeader, int padding) {
        mUnit = unit;
        mLongHeader = longHeader;
        mPadding = (byte) padding;
    }

    /** Whether an explicit VR header gives this VR 2 reserved bytes and a 4-byte length. */
    public boolean longHeader() {
        return mLongHeader;
    }

    /** The byte that pads a value of odd length. */
    public byte padding() {
        return mPadding;
    }

    /** The VR of a 2-character code, UN for a code that is no VR. */
    public static VR valueOf(int code) {
        String name = new String(new char[] { (char) (code >> 8), (char) (code & 0xFF) });
        for (VR vr : values()) {
            if (vr.name().equals(name)) {
                return vr;
            }
        }
        return UN;
    }

    public int code() {
        return (name().charAt(0) << 8) | name().charAt(1);
    }

    /** Swaps the byte order of each binary unit of the value in place. */
    public byte[] toggleEndian(byte[] b, int off, int len) {
        if (mUnit == 1) {
            return b;
        }
        for (int i = off, end = off + len - mUnit + 1; i < end; i += mUnit) {
            for (int j = 0; j < mUnit / 2; j++) {
                byte t = b[i + j];
                b[i + j] = b[i + mUnit - 1 - j];
                b[i + mUnit - 1 - j] = t;
            }
        }
        return b;
    }

    public byte[] toggleEndian(byte[] b) {
        return b == null ? null : toggleEndian(b, 0, b.length);
    }

    /** Whether a backslash parts the values of a string of this VR. */
    boolean multiValued() {
        return mUnit == 1 && mPadding == ' ' && this != LT && this != ST && this != UT;
    }

    /** The VR of an implicit VR attribute: the attributes that the callers read, else UN. */
    public static VR implicitVR(int tag) {
        if ((tag & 0xFFFF) == 0) {
            return UL;
        }
        switch (tag) {
        case Tag.ContentSequence: case Tag.ConceptNameCodeSequence: case Tag.ConceptCodeSequence:
        case Tag.MeasuredValueSequence: case Tag.MeasurementUnitsCodeSequence: case Tag.ReferencedSOPSequence:
            return SQ;
        case Tag.AffectedSOPClassUID: case Tag.AffectedSOPInstanceUID: case Tag.MediaStorageSOPClassUID:
        case Tag.MediaStorageSOPInstanceUID: case Tag.TransferSyntaxUID: case Tag.ImplementationClassUID:
        case Tag.SeriesInstanceUID: case Tag.ReferencedSOPClassUID: case Tag.ReferencedSOPInstanceUID:
            return UI;
        case Tag.CommandField: case Tag.MessageID: case Tag.MessageIDBeingRespondedTo:
        case Tag.CommandDataSetType: case Tag.Status:
            return US;
        case Tag.ErrorComment: case Tag.CodeMeaning:
            return LO;
        case Tag.CodeValue: case Tag.CodingSchemeDesignator: case Tag.CodingSchemeVersion:
            return SH;
        case Tag.ValueType: case Tag.RelationshipType: case Tag.ContinuityOfContent: case Tag.GraphicType:
            return CS;
        case Tag.TextValue:
            return UT;
        case Tag.Date:
            return DA;
        case Tag.Time:
            return TM;
        case Tag.NumericValue:
            return DS;
        case Tag.GraphicData:
            return FL;
        case Tag.ReferencedContentItemIdentifier:
            return UL;
        case Tag.FileMetaInformationVersion:
            return OB;
        case Tag.PixelData: case Tag.LUTData:
            return OW;
        default:
            return UN;
        }
    }
}
