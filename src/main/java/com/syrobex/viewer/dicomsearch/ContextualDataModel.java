/*
 * Wraps a data model so that hashing and equality depend on just two of its properties: the data
 * source it came from and a unique-id property chosen by the caller. Two wrappers are equal only
 * when their data sources are the same object and their ids are equal. As a result, copies of one
 * record from different sources stay distinct in sets and maps.
 */
package com.syrobex.viewer.dicomsearch;


import MelvaVo.SeriesLocator;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.WrappedDataModel;

public class ContextualDataModel extends WrappedDataModel {
    private ModelProperty mUniqueIdKey;
    private DataModel mWrappedDataModel;

    public ContextualDataModel(DataModel wrapped, ModelProperty uniqueIdKey) {
        super(wrapped);
        mUniqueIdKey = uniqueIdKey;
        mWrappedDataModel = wrapped;
    }

    /**
     * Throws NullPointerException if either the data source or the id property is null.
     */
    public int hashCode() {
        Object context = getProperty(SeriesLocator.DATA_SOURCE);
        int contextHash = context.hashCode();
        Object key = getProperty(mUniqueIdKey);
        return contextHash ^ key.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ContextualDataModel))
            return false;
        DataModel other = (DataModel) obj;
        Object myContext = getProperty(SeriesLocator.DATA_SOURCE);
        Object otherContext = other.getProperty(SeriesLocator.DATA_SOURCE);

        // We do a reference comparison on the context.
        return myContext == otherContext && getProperty(mUniqueIdKey).equals(other.getProperty(mUniqueIdKey));
    }

    public DataModel getWrapped() {
        return mWrappedDataModel;
    }
}
