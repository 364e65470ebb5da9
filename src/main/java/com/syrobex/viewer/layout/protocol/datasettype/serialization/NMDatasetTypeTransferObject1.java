/*
 * Stores an NMDatasetType as nothing but its match expression. readResolve rebuilds a fresh
 * NMDatasetType from that expression, without any lookup or fallback.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import DataModels.SearchFramework.Match;

import MelvaVo.NMDatasetType;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

public class NMDatasetTypeTransferObject1 {
    private Match mMatchExpression;

    /**
     * Default constructor required for de-serialization.
     */
    public NMDatasetTypeTransferObject1() {
    }

    public NMDatasetTypeTransferObject1(NMDatasetType dataSetType) {
        mMatchExpression = new Match(dataSetType.getDicomMatch());
    }

    public DatasetType readResolve() {
        return new NMDatasetType(mMatchExpression);
    }
}
