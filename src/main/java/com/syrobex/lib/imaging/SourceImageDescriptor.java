/*
 * Holds a referenced SOP pair together with a flag saying whether spatial locations were
 * preserved, and compares and hashes by both values. The nested enum maps each flag to its text
 * form and back, matching the text exactly.
 */
package com.syrobex.lib.imaging;

public final class SourceImageDescriptor {

    private final SopPair mReferencedSop;
    private final SpatialLocationsPreserved mSpatialLocationsPreserved;

    /**
     * Stores both arguments as given, without checking them, so either field may be null. hashCode
     * and equals treat a null field as a value of its own.
     */
    public SourceImageDescriptor(SopPair referencedSop, SpatialLocationsPreserved spatialLocationsPreserved) {
        mReferencedSop = referencedSop;
        mSpatialLocationsPreserved = spatialLocationsPreserved;
    }

    public SopPair getReferencedSop() {
        return mReferencedSop;
    }

    public SpatialLocationsPreserved getSpatialLocationsPreserved() {
        return mSpatialLocationsPreserved;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier pattern, with a null field counting as 0. For example, field
        // hashes 5 and 7 give 31*(31*1+5)+7 = 1123.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((mReferencedSop == null) ? 0 : mReferencedSop.hashCode());
        result = PRIME * result + ((mSpatialLocationsPreserved == null) ? 0 : mSpatialLocationsPreserved.hashCode());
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
        // Requires the exact same class. Because the class is final, this acts like a type check
        // and keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SourceImageDescriptor other = (SourceImageDescriptor) obj;
        // A null field is equal only to a null field.
        if (mReferencedSop == null) {
            if (other.mReferencedSop != null) {
                return false;
            }
        } else if (!mReferencedSop.equals(other.mReferencedSop)) {
            return false;
        }
        if (mSpatialLocationsPreserved == null) {
            if (other.mSpatialLocationsPreserved != null) {
                return false;
            }
        } else if (!mSpatialLocationsPreserved.equals(other.mSpatialLocationsPreserved)) {
            return false;
        }
        return true;
    }

    public enum SpatialLocationsPreserved {

        YES("YES"),
        NO("NO"),
        REORIENTED_ONLY("REORIENTED_ONLY");

        /**
         * Each constant passes its own name, so getDicomValue and toString both return the same
         * text as name().
         */
        private String mDicomValue;

        SpatialLocationsPreserved(String dicomValue) {
            mDicomValue = dicomValue;
        }

        public String getDicomValue() {
            return mDicomValue;
        }

        @Override
        public String toString() {
            return getDicomValue();
        }

        /**
         * Scans the constants linearly and matches case-sensitively. Null input, "yes" or " YES"
         * all return null rather than throwing, so callers must handle null.
         */
        public static SpatialLocationsPreserved parseDicomValue(String value) {
            if (value == null) {
                return null;
            }
            for (SpatialLocationsPreserved slp : SpatialLocationsPreserved.values()) {
                if (slp.getDicomValue().equals(value)) {
                    return slp;
                }
            }
            return null;
        }

    }

}
