package com.syrobex.datamodels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * WrappedDataModel wraps another data model object and can be treated the same as any DataModel.
 * Any properties that exist in the wrapped DataModel are forwarded through to this object, while
 * the new properties (not in the wrapped DataModel) are set internally.
 * Useful when you need some properties to be set but also use properties from other objects.
 * 
 */
public class WrappedDataModel extends ObservableDataModel {

    private DataModel mWrappedModel;
    private Set mWrappedProperties;
    private Map mLocalStorage;
    
    /**
     * The set of wrapped properties is captured here, once. Properties that the wrapped model adds
     * later are not forwarded.
     */
    public WrappedDataModel(DataModel model) {
        super();

        mWrappedModel = model;
        mWrappedProperties = new HashSet();
        mWrappedProperties.addAll(model.getProperties());
        mLocalStorage = new HashMap();
    }
    
    /**
     * @param property
     *            the property to set
     * @param newValue
     *            the new value to assign to the property
     */
    @Override
    public void setProperty(ModelProperty property, Object newValue) throws IllegalArgumentException {
        Object oldValue = getProperty(property);
        // A wrapped property whose current value is null is written locally instead of into the
        // wrapped model. A non-null wrapped value, however, still takes priority on reads.
        if (mWrappedProperties.contains(property) && oldValue != null) {
            mWrappedModel.setProperty(property, newValue);            
        } else {
            // Null values are stored as keys, so setting a property to null still adds it to
            // getProperties(). No property is validated here, so any property is accepted.
            mLocalStorage.put(property, newValue);
        }
        firePropertyChange(property, oldValue);
    }

    /**
     * @param property
     *            the property whose value to return
     * @return the value of the property
     */
    @Override
    public Object getProperty(ModelProperty property) throws IllegalArgumentException {
        Object value;
        // The wrapped model's value wins when it is non-null. Otherwise the value falls back to
        // local storage.
        if (mWrappedProperties.contains(property)) {
            value = mWrappedModel.getProperty(property);
            if(value != null) {
                return value;
            }
        } 
        
        return mLocalStorage.get(property);
        
    }

    /**
     * @return a list of the properties that this object has.
     */
    @Override
    public Collection getProperties() {
        // A property that is both local and wrapped appears twice in the returned list.
        Collection prop = new ArrayList(mLocalStorage.keySet());
        prop.addAll(mWrappedProperties);
        return prop;
    }
}
