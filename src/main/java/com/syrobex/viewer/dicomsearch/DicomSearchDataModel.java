/*
 * Presents a read-only view of one instance UID across every data model that a name lookup returns
 * for it. getProperty fetches that list once and caches it. It then returns the first non-null
 * value in list order, using the registered transformer for the property when one exists. The
 * other accessors query the lookup again on each call, and identity and equality rest on the
 * instance UID alone.
 */
package com.syrobex.viewer.dicomsearch;

import MelvaVo.NameLookup;
import MelvaVo.PropertyTransformer;
import MelvaVo.SeriesLocator;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.ObservableDataModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DicomSearchDataModel extends ObservableDataModel {

    private final NameLookup mProvider;
    private final Map mModelPropertyToTransformer;
    private final String mInstanceUid;
    private List mCachedDataModels;

    /**
     * Transformers are keyed by their model property, so a later transformer for the same property
     * replaces an earlier one in the map.
     */
    public DicomSearchDataModel(NameLookup provider, String instanceUid, List propertyTransformers) {
        mProvider = provider;
        mModelPropertyToTransformer = new HashMap();
        for (Iterator iter = propertyTransformers.iterator(); iter.hasNext();) {
            PropertyTransformer transformer = (PropertyTransformer) iter.next();
            mModelPropertyToTransformer.put(transformer.getModelProperty(), transformer);
        }
        mInstanceUid = instanceUid;
    }

    public String getInstanceUid() {
        return mInstanceUid;
    }

    public Object getProperty(ModelProperty modelProperty) throws IllegalArgumentException {
        // The lookup result is cached on first use and never refreshed, so later changes seen by
        // the lookup do not reach this method. An empty result throws on every call.
        if (mCachedDataModels == null)
            mCachedDataModels = mProvider.lookupByName(mInstanceUid);

        if (mCachedDataModels.isEmpty())
            throw new IllegalArgumentException("Can't find a DataModel for this instance id:" + mInstanceUid);

        PropertyTransformer transformer = (PropertyTransformer) mModelPropertyToTransformer.get(modelProperty);
        // Without a transformer, each cached model is asked for the property directly, and the
        // first non-null answer wins.
        if (transformer == null)
            return getProperty(mCachedDataModels, modelProperty);

        for (Iterator iter = mCachedDataModels.iterator(); iter.hasNext();) {
            Object value = transformer.transform((DataModel) iter.next());
            if (value != null)
                return value;
        }
        return null;
    }

    private Object getProperty(List dataModels, ModelProperty modelProperty) {
        for (Iterator iter = dataModels.iterator(); iter.hasNext();) {
            Object value = ((DataModel) iter.next()).getProperty(modelProperty);
            if (value != null)
                return value;
        }
        return null;
    }

    /**
     * Takes the first model of a fresh lookup. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public DataModel getPreferredSourceDataModel() {
        return (DataModel) mProvider.lookupByName(mInstanceUid).get(0);
    }

    public List getAllDataModels() {
        return mProvider.lookupByName(mInstanceUid);
    }

    /**
     * Returns null when no model's data source is the given searcher object.
     */
    public DataModel getDataModelForSearcher(SeriesLocator searcher) {
        for (Iterator iter = mProvider.lookupByName(mInstanceUid).iterator(); iter.hasNext();) {
            DataModel next = (DataModel) iter.next();
            // Searchers (the data sources the models came from) are matched by identity.
            if (searcher == next.getProperty(SeriesLocator.DATA_SOURCE))
                return next;
        }
        return null;
    }

    /**
     * The model is read-only, and it does not enumerate its properties either.
     */
    public void setProperty(ModelProperty modelProperty, Object value) throws IllegalArgumentException {
        throw new UnsupportedOperationException();
    }

    public Collection getProperties() {
        throw new UnsupportedOperationException();
    }

    public int hashCode() {
        return mInstanceUid.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DicomSearchDataModel))
            return false;
        return mInstanceUid.equals(((DicomSearchDataModel) obj).mInstanceUid);
    }
}
