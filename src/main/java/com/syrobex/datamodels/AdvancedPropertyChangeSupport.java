package com.syrobex.datamodels;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.EventListener;

/**
 * Extends PropertyChangeSupport to provide support for weak references. Java's
 * PropertyChangeSupport does not probe for dead listeners. Weak references are
 * used to listen to events and when they have become garbage collected, the
 * listener is dropped.
 *
 */
@SuppressWarnings( "PMD.LooseCoupling" )
public class AdvancedPropertyChangeSupport extends PropertyChangeSupport {
    /**
     * Construct an AdvancedPropertyChangeSupport object.
     */
    public AdvancedPropertyChangeSupport(Object sourceBean) {
        super( sourceBean );
    }

    /**
     * Add a Weak PropertyChangeListener to the listener list. The listener is
     * registered for all properties.
     *
     * @param listener
     *            the PropertyChangeListener to be added.
     */
    public void addWeakPropertyChangeListener(PropertyChangeListener listener) {
        // Each add first purges the weak entries whose referents have been collected, so dead
        // wrappers do not pile up.
        purgeListeners();
        super
        .addPropertyChangeListener( new WeakPropertyChangeListener(
            listener, this ) );
    }

    /**
     * Add a Weak PropertyChangeListener for a specific property. The listener
     * will be invoked only when a call on firePropertyChange with the bound
     * property is invoked.
     *
     * @param propertyName
     *            the specific property to listen to.
     * @param listener
     *            the PropertyChangeListener to be added
     */
    public void addWeakPropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        purgeListeners();

        // The wrapper keeps the property name so that a purge removes it from the same named list.
        super.addPropertyChangeListener( propertyName,
                new WeakPropertyChangeListener( propertyName, listener, this ) );
    }

    /**
     * Removes a PropertyChangeListener from the list, after dropping the weak
     * listeners whose referent has been garbage collected.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Removing the original listener only works if the wrapper compares equal to it. A weak
        // listener must otherwise be purged once its referent is collected.
        purgeListeners();
        super.removePropertyChangeListener( listener );
    }

    private void purgeListeners() {
        PropertyChangeListener[] listenerList = getPropertyChangeListeners();
        for( int n = 0; n < listenerList.length; n++ ) {
            EventListener el = listenerList[ n ];
            // Named registrations come back wrapped in a proxy, so the wrapper is taken out before
            // the type check.
            if( el instanceof PropertyChangeListenerProxy ) {
                el = ( (PropertyChangeListenerProxy) el ).getListener();
            }
            if( el instanceof WeakPropertyChangeListener ) {
                WeakPropertyChangeListener weakListener =
                        (WeakPropertyChangeListener) el;
                // The listener list is a snapshot, so removing entries while looping over it is
                // allowed.
                if( weakListener.getListenerReference().get() == null ) {
                    if( weakListener.getPropertyName() == null ) {
                        super.removePropertyChangeListener( weakListener );
                    } else {
                        super.removePropertyChangeListener( weakListener
                                .getPropertyName(), weakListener );
                    }
                }
            }
        }

    }

}
