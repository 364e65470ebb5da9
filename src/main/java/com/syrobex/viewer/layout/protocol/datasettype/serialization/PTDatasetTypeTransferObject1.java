/*
 * Keeps only the match expression of a MatchFeature, and readResolve builds a new MatchFeature
 * from it; the no-argument constructor leaves the expression null.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import DataModels.SearchFramework.Match;

import MelvaVo.MatchFeature;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

public class PTDatasetTypeTransferObject1 {
    private Match mMatchExpression;

    public PTDatasetTypeTransferObject1() {

    }

    public PTDatasetTypeTransferObject1(MatchFeature dataSetType) {
        mMatchExpression = new Match(dataSetType.getDicomMatch());
    }

    public DatasetType readResolve() {
        return new MatchFeature(mMatchExpression);
    }
}
