/*
 * Holds only the match expression of an RFDatasetType, and readResolve wraps it in a new
 * RFDatasetType; the no-argument constructor leaves it null.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import DataModels.SearchFramework.Match;

import MelvaVo.RFDatasetType;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

public class RFDatasetTypeTransferObject1 {
    private Match mMatchExpression;

    public RFDatasetTypeTransferObject1() {

    }

    public RFDatasetTypeTransferObject1(RFDatasetType dataSetType) {
        mMatchExpression = new Match(dataSetType.getDicomMatch());
    }

    public DatasetType readResolve() {
        return new RFDatasetType(mMatchExpression);
    }
}
