/*
 * Stores a slice thickness either as its named form or as an inclusive lower and upper limit;
 * readResolve turns these fields back into a DatasetTypeSliceThickness.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import com.syrobex.lib.serialization.protocol.UnsupportedObjectUtils;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetTypeSliceThickness;

public class DatasetTypeSliceThicknessTransferObject1 {
    private String mNamedSliceThickness = null;
    private double mLowerLimitInclusive = 0;
    private double mUpperLimitInclusive = 0;

    /**
     * Default constructor required for de-serialization.
     */
    public DatasetTypeSliceThicknessTransferObject1() {
        // Does nothing
    }

    public DatasetTypeSliceThicknessTransferObject1(DatasetTypeSliceThickness sliceThickness) {
        // Only one form is written, because the limit getters throw for named thicknesses; a range
        // leaves the name null, and a named thickness leaves both limits at 0.
        if (sliceThickness.isNamed()) {
            mNamedSliceThickness = sliceThickness.getNamedSliceThickness().name();
        } else {
            mLowerLimitInclusive = sliceThickness.getLowerLimit();
            mUpperLimitInclusive = sliceThickness.getUpperLimit();
        }
    }

    public DatasetTypeSliceThickness readResolve() {
        // A null name means a range; getInstance returns the cached instance for those limits and
        // throws if the lower limit exceeds the upper.
        if (mNamedSliceThickness == null) {
            return DatasetTypeSliceThickness.getInstance(mLowerLimitInclusive, mUpperLimitInclusive);
        }
        DatasetTypeSliceThickness sliceThickness = DatasetTypeSliceThickness.lookup(mNamedSliceThickness);
        return UnsupportedObjectUtils.isMissing(sliceThickness) ? DatasetTypeSliceThickness.MISSING : sliceThickness;
    }

}
