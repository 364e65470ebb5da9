/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): one attribute, which
 * holds a value in the byte order it came in, the items of a sequence, or the fragments of
 * encapsulated data.
 */
package org.dcm4che2.data;

import java.util.ArrayList;
import java.util.List;

public class DicomElement {
    private final int mTag;
    private final VR mVr;
    private final byte[] mValue;
    private final boolean mBigEndian;
    private final List<Object> mItems;

    DicomElement(int tag, VR vr, byte[] value, boolean bigEndian) {
        mTag = tag;
        mVr = vr;
        mValue = value == null ? new byte[0] : value;
        mBigEndian = bigEndian;
        mItems = null;
    }

    /** A sequence (VR SQ, items are data sets) or encapsulated data (fragments). */
    DicomElement(int tag, VR vr) {
        mTag = tag;
        mVr = vr;
        mValue = null;
        mBigEndian = false;
        mItems = new ArrayList<Object>();
    }

    public int tag() {
        return mTag;
    }

    public VR vr() {
        return mVr;
    }

    public void addFragment(byte[] b) {
        mItems.add(b);
    }

    public void addDicomObject(DicomObject item) {
        mItems.add(item);
    }

    /** Whether the element holds items or fragments rather than a value. */
    public boolean hasItems() {
        return mItems != null;
    }

    public int countItems() {
        return mItems == null ? 0 : mItems.size();
    }

    public DicomObject getDicomObject(int index) {
        return (DicomObject) mItems.get(index);
    }

    public byte[] getFragment(int index) {
        return (byte[]) mItems.get(index);
    }

    /** The value in the given byte order. */
    public byte[] getBytes(boolean bigEndian) {
        return bigEndian == mBigEndian ? mValue : mVr.toggleEndian(mValue.clone());
    }

    @Override
    public String toString() {
        String tag = String.format("(%04X,%04X) %s", mTag >>> 16, mTag & 0xFFFF, mVr);
        return hasItems() ? tag + " #" + mItems.size() : tag + " [" + BasicDicomObject.text(this, Integer.MAX_VALUE) + "]";
    }
}
