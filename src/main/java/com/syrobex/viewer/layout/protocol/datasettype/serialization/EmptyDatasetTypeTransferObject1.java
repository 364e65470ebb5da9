/*
 * Carries no fields. readResolve always returns the single EmptyDatasetType.INSTANCE, so a
 * restored empty type is the same constant as the original.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import com.syrobex.viewer.layout.protocol.datasettype.EmptyDatasetType;

public class EmptyDatasetTypeTransferObject1 {
    /**
     * Default constructor required for de-serialization.
     */
    public EmptyDatasetTypeTransferObject1() {
    }

    public EmptyDatasetTypeTransferObject1(EmptyDatasetType instance) {
    }

    public EmptyDatasetType readResolve() {
        return EmptyDatasetType.INSTANCE;
    }
}
