/*
 * Keeps only the match expression of an XADatasetType, and readResolve returns a new XADatasetType
 * built from it; no other state is carried.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import DataModels.SearchFramework.Match;

import MelvaVo.XADatasetType;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

public class XADatasetTypeTransferObject1 {
    private Match mMatchExpression;

    public XADatasetTypeTransferObject1() {

    }

    public XADatasetTypeTransferObject1(XADatasetType dataSetType) {
        mMatchExpression = new Match(dataSetType.getDicomMatch());
    }

    public DatasetType readResolve() {
        return new XADatasetType(mMatchExpression);
    }
}
