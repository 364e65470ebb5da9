package com.syrobex.datamodels;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * A MapDataModel is a general purpose implementation of DataModel that internally stores it's data in a HashMap. It supports
 * any implementation that is meant to be stored in the HashMap.
 * Subclasses need define an interface to access the data
 *
 */
public abstract class MapDataModel extends ObservableDataModel {

    private Map mValues;

    public MapDataModel() {
        this.mValues = new HashMap();
    }
    
    
    
    /**
     * Validation happens before any change, so a bad property or value type leaves the map
     * untouched and fires no event. The old value is read before the write so that listeners get
     * both the old and the new value.
     */
    @Override
    public void setProperty(final ModelProperty property, final Object newValue) throws IllegalArgumentException {
        validateProperty(this, property);
        validateType(property, newValue);
        Object oldValue = getProperty(property);
        // A null value is removed rather than stored, so the map never holds null values, and
        // get() returns null both for unset and for cleared properties.
        if(newValue == null) {
            mValues.remove(property);
        } else {
            mValues.put(property, newValue);
        }
        firePropertyChange(property, oldValue);
    }

    @Override
    public Object getProperty(final ModelProperty property) throws IllegalArgumentException {
        validateProperty(this, property);
        return mValues.get(property);
    }
    
    /**
     * Null is always accepted. Any other value must be an instance of the property's value class
     * or one of its subclasses, or IllegalArgumentException is thrown.
     */
    private void validateType(ModelProperty property, Object value) {
        if (value == null) {
            // you are always allowed to null a property
            return;
        }

        final Class expectedPropertyClass = property.getValueClass();
        final Class actualPropertyClass = value.getClass();
        if (!expectedPropertyClass.isAssignableFrom(actualPropertyClass)) {
            throw new IllegalArgumentException("Property type: " 
                            + expectedPropertyClass 
                            + " is not compatible with type: " 
                            + actualPropertyClass); 
        }
    }

    /**
     * The hash is built in the iteration order of getProperties(). That order must stay stable
     * between calls for equal models to hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        for(final ModelProperty property : (Collection<ModelProperty>) getProperties()) {
            builder.append(property);
            builder.append(getProperty(property));
        }
        
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        // Exact class match, so two different subclasses with equal values are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        final DataModel that = (DataModel) obj;
        final EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Only this model's properties are compared. The other model has the same class, so it has
        // the same property set as long as getProperties() depends only on the class.
        for(final ModelProperty property : (Collection<ModelProperty>) getProperties()) {
            equalsBuilder.append(getProperty(property), that.getProperty(property));
            if (!equalsBuilder.isEquals()) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Dump the data model to a string for debugging and testing purposes.
     * 
     * Don't call this method for general use cases, it is built for for debugging only
     */
    public String dumpDataModel() {
        return mValues.toString();
    }
    
    
}
