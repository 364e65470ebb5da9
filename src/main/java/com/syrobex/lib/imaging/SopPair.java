/*
 * An immutable pair of SOP class and instance UID strings, suitable as a hash key. Either UID may
 * be null. equals treats two nulls as equal, and hashCode counts a null as 0, so the two methods
 * stay consistent.
 */
package com.syrobex.lib.imaging;

public final class SopPair {
    private final String mSopClassUid;
    private final String mSopInstanceUid;

    public SopPair(String sopClassUid, String sopInstanceUid) {
        mSopClassUid = sopClassUid;
        mSopInstanceUid = sopInstanceUid;
    }

    public String getSopClassUid() {
        return mSopClassUid;
    }

    public String getSopInstanceUid() {
        return mSopInstanceUid;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, a pair with both UIDs null hashes to 31 × 31 = 961.
        result = prime * result + (mSopClassUid == null ? 0 : mSopClassUid.hashCode());
        result = prime * result + (mSopInstanceUid == null ? 0 : mSopInstanceUid.hashCode());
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
        // The class is final, so this getClass test has the same effect as an instanceof check for
        // non-null arguments.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SopPair other = (SopPair) obj;
        if (mSopClassUid == null) {
            if (other.mSopClassUid != null) {
                return false;
            }
        } else if (!mSopClassUid.equals(other.mSopClassUid)) {
            return false;
        }
        if (mSopInstanceUid == null) {
            if (other.mSopInstanceUid != null) {
                return false;
            }
        } else if (!mSopInstanceUid.equals(other.mSopInstanceUid)) {
            return false;
        }
        return true;
    }
}
