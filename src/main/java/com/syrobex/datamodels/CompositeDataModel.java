package com.syrobex.datamodels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates an observable data model from two observable data models. When a
 * property is of interest, it will query the first data model, and if that
 * property returns indicates it is not set, then it will query the second data
 * model. To indicate that a property is set, it should return a non-null
 * object. To indicate that a property is not set, it should return a null
 * object.
 *
 */
public class CompositeDataModel extends ObservableDataModel {
    /**
     * The primary model wins whenever it gives a non-null value. Null means "not set", so a real
     * null in the primary can never hide the secondary's value.
     */
    private final DataModel mPrimaryDataModel;

    private final DataModel mSecondaryDataModel;

    /**
     * Properties that are being observed.
     */
    private List mObservedProperties;

    /**
     * Creates a composite data model with the two provided data models as its
     * source.
     *
     * @param primaryDataModel
     *            The first data model. This data model is used unless it does
     *            not return a value.
     * @param secondaryDataModel
     *            The second data model. This data model is used if the primary
     *            data model does not return a value.
     */
    public CompositeDataModel( DataModel primaryDataModel,
            DataModel secondaryDataModel ) {
        mPrimaryDataModel = primaryDataModel;
        mSecondaryDataModel = secondaryDataModel;
    }

    /**
     * Not supported.
     */
    public void setProperty( ModelProperty property, Object value )
            throws IllegalArgumentException {
        // This model is read-only; callers must write to the underlying models.
        throw new UnsupportedOperationException( "Composite model is read-only: "
                + toString() );
    }

    /**
     * Queries the primary and secondary DataModel to get this property. the
     * result of the primary will be return if it is non-null. Otherwise the
     * result from the secondary data model will be returned.
     */
    public Object getProperty( ModelProperty property )
            throws IllegalArgumentException {
        Object primaryObject = mPrimaryDataModel.getProperty( property );
        if( primaryObject != null ) {
            return primaryObject;
        }
        return mSecondaryDataModel.getProperty( property );
    }

    /**
     * Returns the set of properties from the two data models.
     */
    public Collection getProperties() {
        // This is the union of both property sets; duplicates collapse through equals() and
        // hashCode().
        Set properties =
                new HashSet( mPrimaryDataModel.getProperties() );
        properties.addAll( mSecondaryDataModel.getProperties() );
        return properties;
    }

    /**
     * Adds the property change listener and starts listening to the property
     * on the two data models.
     */
    public void addPropertyChangeListener( ModelProperty property,
                                           PropertyChangeListener propertyChangeListener ) {
        super.addPropertyChangeListener( property, propertyChangeListener );
        // The listener is registered here, but the models are observed only once per property
        // however many listeners are added.
        listenToDataModels( property, propertyChangeListener );
    }

    /**
     * Adds the weak property change listener and starts listening to the
     * property on the two data models.
     */
    public void addWeakPropertyChangeListener( ModelProperty property,
                                               PropertyChangeListener propertyChangeListener ) {
        super.addWeakPropertyChangeListener( property, propertyChangeListener );
        // The forwarding listeners on the inner models are strong references and are never
        // removed, even after the weak listener is collected.
        listenToDataModels( property, propertyChangeListener );
    }

    /**
     * Listens to the changes of the property on the two data models and
     * forwards them as changes of this model. Each property is only observed
     * once.
     *
     * @param property
     *            the property to watch
     * @param propertyChangeListener
     *            the listener that was added
     */
    private void listenToDataModels( ModelProperty property,
                                     PropertyChangeListener propertyChangeListener ) {
        // The list is created lazily, on the first listener.
        if( mObservedProperties == null ) {
            mObservedProperties = new ArrayList();
        }
        if( mObservedProperties.contains( property ) ) {
            return;
        }
        mObservedProperties.add( property );

        mPrimaryDataModel.addPropertyChangeListener( property,
                new PropertyChangeListener() {
                    public void propertyChange( PropertyChangeEvent evt ) {
                        // The event carries only a name, so the property is looked up by name
                        // again.
                        ModelProperty property =
                                findProperty( evt.getPropertyName() );
                        firePropertyChange( property, evt.getOldValue() );
                    }
                } );
        mSecondaryDataModel.addPropertyChangeListener( property,
                new PropertyChangeListener() {
                    public void propertyChange( PropertyChangeEvent evt ) {
                        ModelProperty property =
                                findProperty( evt.getPropertyName() );
                        // A secondary change only matters to observers while the primary is null
                        // for that property; otherwise the visible value stays the same.
                        if( mPrimaryDataModel.getProperty( property ) == null ) {
                            firePropertyChange( property, evt.getOldValue() );
                        }
                    }

                } );
    }

}
