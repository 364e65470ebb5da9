/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): a transfer syntax,
 * reduced to what the encoding needs, its VR form and byte order. Every syntax other than the
 * two plain ones is explicit VR little endian (the compressed ones); deflate is not supported.
 */
package org.dcm4che2.data;

public final class TransferSyntax {
    public static final TransferSyntax ImplicitVRLittleEndian = new TransferSyntax(UID.ImplicitVRLittleEndian, false, false);
    public static final TransferSyntax ExplicitVRLittleEndian = new TransferSyntax(UID.ExplicitVRLittleEndian, true, false);
    public static final TransferSyntax ExplicitVRBigEndian = new TransferSyntax(UID.ExplicitVRBigEndian, true, true);

    private final String mUid;
    private final boolean mExplicitVR;
    private final boolean mBigEndian;

    private TransferSyntax(String uid, boolean explicitVR, boolean bigEndian) {
        mUid = uid;
        mExplicitVR = explicitVR;
        mBigEndian = bigEndian;
    }

    public static TransferSyntax valueOf(String uid) {
        if (UID.ImplicitVRLittleEndian.equals(uid)) {
            return ImplicitVRLittleEndian;
        }
        if (UID.ExplicitVRBigEndian.equals(uid)) {
            return ExplicitVRBigEndian;
        }
        // The deflated syntax becomes plain explicit VR little endian here, while dcm4che marks it
        // as deflated.
        return UID.ExplicitVRLittleEndian.equals(uid) ? ExplicitVRLittleEndian : new TransferSyntax(uid, true, false);
    }

    public String uid() {
        return mUid;
    }

    public boolean explicitVR() {
        return mExplicitVR;
    }

    public boolean bigEndian() {
        return mBigEndian;
    }

    @Override
    public String toString() {
        return mUid;
    }
}
