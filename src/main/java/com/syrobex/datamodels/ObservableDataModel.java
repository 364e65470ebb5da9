package com.syrobex.datamodels;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provide basic property change support for DataModel implementations.
 *
 */
public abstract class ObservableDataModel implements DataModel {
    /**
     * All listener registration and event firing go through this support object, which is created
     * with this model as the event source.
     */
    private final AdvancedPropertyChangeSupport mPropertyChangeSupport;
    
    /**
     * Name-to-property cache that findProperty() fills lazily. It is public and mutable, so
     * outside code can change it.
     */
    public final Map mPropertyMap;
    
    public ObservableDataModel() {
        mPropertyMap = new HashMap();
        mPropertyChangeSupport = new AdvancedPropertyChangeSupport(this);
    }
    
    /**
     * Notify listeners that a property value has already been changed.
     * 
     * @param property
     *            Property that changed.
     * @param oldValue
     *            Value of the property before it was changed.
     */
    @Override
    public void firePropertyChange(ModelProperty property, Object oldValue) {
        // The new value is read back through getProperty() after the change, so the event carries
        // what the model now reports rather than the raw value that was passed in.
        mPropertyChangeSupport.firePropertyChange(property.getName(), oldValue, getProperty(property));
    }
    
    /**
     * Adds a listener for all properties of this model.
     * The listener will be notified of when any property of this object changes.
     * 
     * If possible, prefer to listen to specific properties using addPropertyChangeListener(ModelProperty property,
     * PropertyChangeListener listener)
     * 
     * @param listener
     *            listener to add
     * 
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        mPropertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Adds a listener for a specific property of this model.
     * 
     * The listener will be notified of when this property of this object changes.
     * 
     * @param property
     *            one of the DataModel properties as accepted by getProperty(ModelProperty)
     * @param listener
     *            listener to add
     */
    public void addPropertyChangeListener(final ModelProperty property, final PropertyChangeListener listener) {
        // An unknown property throws IllegalArgumentException before the listener is registered.
        // Listeners are keyed by property name.
        validateProperty(this, property);
        mPropertyChangeSupport.addPropertyChangeListener(property.getName(), listener);
    }

    /**
     * Add weak listener for all properties of the model.
     * 
     * listener will get garbage collected if it is not referenced via strong reference
     * 
     * @param listener PropertyChangeListener to add
     */
    public void addWeakPropertyChangeListener(final PropertyChangeListener listener) {
        mPropertyChangeSupport.addWeakPropertyChangeListener(listener);
    }

    /**
     * @param property Property to listen to
     * @param listener PropertyChangeListener to add
     */
    public void addWeakPropertyChangeListener(final ModelProperty property, final PropertyChangeListener listener) {
        validateProperty(this, property);
        mPropertyChangeSupport.addWeakPropertyChangeListener(property.getName(), listener);
    }
    
    /**
     * 
     * For properties whose values are lists or arrays, it's probably only useful to listen to whole collection changing,
     * e.g. (oldCollection != newCollection) or (oldCollection == null && newCollection == null). Anything more
     * sophisticated (like the the rows being reordered) would not result in the collection object instances being
     * different.
     * 
     * @param property
     *            one of the DataModel properties as accepted by getProperty(ModelProperty)
     * @param listener
     *            listener to remove
     * 
     * @see #addPropertyChangeListener(ModelProperty, PropertyChangeListener)
     */
    public void removePropertyChangeListener(final ModelProperty property, final PropertyChangeListener listener) {
        // Removal is keyed by the property name, matching how
        // addPropertyChangeListener(ModelProperty, ...) registered the listener.
        validateProperty(this, property);
        mPropertyChangeSupport.removePropertyChangeListener(property.getName(), listener);
    }
    
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        mPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Checks that a property belongs to the collection of the DataModel properties.
     * 
     * @param model DataModel whose property will be validated
     * @param property Property to validate
     * @throws IllegalArgumentException if the property does not exist in the DataModel
     */
    public static void validateProperty(final DataModel model, final ModelProperty property) throws IllegalArgumentException {
        // Uses contains() on getProperties(), so the cost depends on that collection's type and is
        // linear for a list.
        if (!model.getProperties().contains(property)) {
            throw new IllegalArgumentException("Property '" + property + "' is not a property of " + model.getClass());
        }
    }

    /**
     * @param propertyName Name of the property to find.
     * @return The property if found.
     * @throws IllegalArgumentException if the property does not exist in the DataModel.
     */
    public ModelProperty findProperty(String propertyName) {
        // if the property map for this model hasn't been built yet, build it
        if (mPropertyMap.isEmpty()) {
            // The map is built while it is empty and rebuilt when a name is not found. If
            // getProperties() returns an empty collection, every lookup throws.
            mPropertyMap.putAll(createPropertyMap(getProperties()));
        }
        ModelProperty property = (ModelProperty) mPropertyMap.get(propertyName);
        if (property == null) {
            // the model's properties may have changed since the map was built, so rebuild it
            mPropertyMap.clear();
            mPropertyMap.putAll(createPropertyMap(getProperties()));
            property = (ModelProperty) mPropertyMap.get(propertyName);
        }
        
        if (property == null) {
            // tried and failed, die
            throw new IllegalArgumentException("Invalid property '" + propertyName + "'");
        }
        
        return property;
    }


    /**
     * @param properties Collection of properties to create a map of.
     * @return a map from each property's name to the property.
     */
    private Map createPropertyMap(Collection properties) {
        // If two properties share a name, the one iterated last wins.
        Map map = new HashMap();
        for (Object element : properties) {
            ModelProperty property = (ModelProperty) element;
            String propertyName = property.getName();
            map.put(propertyName, property);
        }
        
        return map;
    }
    
    
}
