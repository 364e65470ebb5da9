package com.syrobex.datamodels;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * The data model represents a set of properties. This interface defines a way
 * to lookup and modify properties. The properties are dependent on the type of
 * data model, with additional interfaces able to provide specific details. In
 * general, the properties are coupled with the class of the data model. This
 * class is intended to be subclassed, however, the get/set methods should be
 * defined at that level.
 */
public interface DataModel {

    /**
     * Changes a single property in the model. If the property value is not a
     * valid type for the property, an exception will be thrown.
     *
     * @param property the property to set.
     * @param propertyValue the value to assign.
     * @throws IllegalArgumentException if there is a problem with the property type
     */
    void setProperty( ModelProperty property, Object propertyValue )
        throws IllegalArgumentException;

    /**
     * Obtains the value for a single property from the model.
     *
     * @param property the property to get.
     * @return the value for the property.
     * @throws IllegalArgumentException if there is a problem with the property type
     */
    Object getProperty( ModelProperty property ) throws IllegalArgumentException;

    /**
     * Returns a list of properties that the subclass supports.
     */
    Collection getProperties();

    /**
     * Adds a property change listener to the object. The listener should
     * extract the information about the change from the event.
     *
     * @param listener the listener to be called when an update occurs.
     */
    void addPropertyChangeListener( PropertyChangeListener listener );

    /**
     * Same as addPropertyChangeListener(PropertyChangeListener) but allows to
     * specify more explicitly the requirements.
     *
     * @param property the property to be watched, null, any
     * @param listener the listener to add
     */
    void addPropertyChangeListener( ModelProperty property, PropertyChangeListener listener );

    /**
     * Adds a weak property change listener to the object.
     *
     * @param listener the listener to be called when an update occurs.
     */
    void addWeakPropertyChangeListener( PropertyChangeListener listener );
    
    /**
     * Same as addWeakPropertyChangeListener(PropertyChangeListener) but allows to
     * specify more explicitly the requirements.
     *
     * @param property the property to be watched, null, any
     * @param listener the listener to add
     */
    void addWeakPropertyChangeListener( ModelProperty property, PropertyChangeListener listener );

    /**
     * Removes a property change listener from the object.
     */
    void removePropertyChangeListener( PropertyChangeListener listener );

    /**
     * Removes a property change listener from the object.
     */
    void removePropertyChangeListener( ModelProperty property, PropertyChangeListener listener );

    /**
     * Request a fire property change event. Code should really never have to
     * call this, but the interface to fire them must be available for event
     * filters.
     */
    void firePropertyChange( ModelProperty property, Object oldValue );

}
