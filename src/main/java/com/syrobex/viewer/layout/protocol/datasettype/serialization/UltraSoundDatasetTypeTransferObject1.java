/*
 * Stores ultrasound criteria as an optional ultrasound type name plus a match expression, and
 * readResolve rebuilds UltrasoundCriteria from the two.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import MelvaVo.ImageDatasetType;
import DataModels.SearchFramework.Match;

import MelvaVo.UltrasoundCriteria;

import com.syrobex.lib.serialization.protocol.UnsupportedObjectUtils;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.datasettype.UltraSoundType;

public class UltraSoundDatasetTypeTransferObject1 {
    private String mUltraSoundType;
    private Match mMatchExpression;

    /**
     * Default constructor required for de-serialization.
     */
    public UltraSoundDatasetTypeTransferObject1() {
    }

    public UltraSoundDatasetTypeTransferObject1(UltrasoundCriteria dataSetType) {
        // A null type is stored as null rather than as a name, so readResolve can tell no type
        // apart from an unrecognised one.
        mUltraSoundType = (dataSetType.getUltraSoundType() == null) ? null : dataSetType.getUltraSoundType().name();
        mMatchExpression = new Match(dataSetType.getDicomMatch());
    }

    public DatasetType readResolve() {
        // lookup wraps valueOf, so "CINE" gives CINE, while an unknown name such as "DOPPLER"
        // gives null and fails the check below.
        UltraSoundType type = (mUltraSoundType == null) ? null : UltraSoundType.lookup(mUltraSoundType);
        if (UnsupportedObjectUtils.isSpecifiedButMissing(mUltraSoundType, type)) {
            return ImageDatasetType.INSTANCE;
        }
        return new UltrasoundCriteria(type, mMatchExpression);
    }
}
