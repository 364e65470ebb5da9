/*
 * Keeps only the match expression of an ESDatasetType. readResolve builds a new ESDatasetType from
 * that expression, with no lookup step and no fallback path.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import DataModels.SearchFramework.Match;

import MelvaVo.ESDatasetType;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

public class ESDatasetTypeTransferObject1 {
    private Match mMatchExpression;

    /**
     * Default constructor required for de-serialization.
     */
    public ESDatasetTypeTransferObject1() {

    }

    public ESDatasetTypeTransferObject1(ESDatasetType dataSetType) {
        mMatchExpression = new Match(dataSetType.getDicomMatch());
    }

    public DatasetType readResolve() {
        return new ESDatasetType(mMatchExpression);
    }
}
