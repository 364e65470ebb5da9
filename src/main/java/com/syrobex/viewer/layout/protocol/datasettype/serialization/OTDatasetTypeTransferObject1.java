/*
 * Stores an OTDatasetType as just its match expression. readResolve creates a new OTDatasetType
 * around that expression, without any name lookup or fallback case.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import DataModels.SearchFramework.Match;

import MelvaVo.OTDatasetType;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

public class OTDatasetTypeTransferObject1 {
    private Match mMatchExpression;

    /**
     * Default constructor required for de-serialization.
     */
    public OTDatasetTypeTransferObject1() {

    }

    public OTDatasetTypeTransferObject1(OTDatasetType dataSetType) {
        mMatchExpression = new Match(dataSetType.getDicomMatch());
    }

    public DatasetType readResolve() {
        return new OTDatasetType(mMatchExpression);
    }
}
