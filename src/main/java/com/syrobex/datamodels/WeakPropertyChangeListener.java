package com.syrobex.datamodels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;

/**
 * Helper class to deal with inconsistency in PropertyChangeSupport based listeners.
 * 
 * Ambiguity on the use of WeakPropertyChangeListener has lead subscribers of 
 * PropertyChage(Weak)Listener to implement the behaviour they want using a wrapping of their target weak listener.  This is typically done to
 * avoid garbage collection problems.  This class is a canonical implementation for this wrapper.
 * 
 *
 */
public class WeakPropertyChangeListener implements PropertyChangeListener
{
    /**
     * Only the wrapped listener is held weakly. The support reference is strong, so the wrapper
     * can remove itself from it later.
     */
    private final WeakReference mListenerReference;
    private final PropertyChangeSupport mPropertySupport;
    private final String mPropertyName;
    
    public WeakPropertyChangeListener(PropertyChangeListener listener, PropertyChangeSupport support)
    {
        // A null property name marks a wrapper that listens to all properties.
        this(null, listener, support);  
    }
    
    public WeakPropertyChangeListener(String propertyName, PropertyChangeListener listener, PropertyChangeSupport support)
    {
        mPropertySupport = support;
        mPropertyName = propertyName;
        mListenerReference = new WeakReference(listener);
    }

    /**
     * Once the referent is collected, the wrapper unregisters itself the first time it is
     * notified, and that event is dropped. Until some event arrives, the wrapper stays registered.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        PropertyChangeListener listener  = (PropertyChangeListener) mListenerReference.get();
        if (listener != null)
        {
            listener.propertyChange(event);
        } else
        {
            // The wrapped listener has been disposed by the garbage collector. Remove the wrapper from the support's list
            // as well.
            mPropertySupport.removePropertyChangeListener(this);
            // Removing from both the general list and the named list covers either registration
            // form. Removing from a list the wrapper was never in has no effect.
            if (mPropertyName != null)
            {
                // This wrapper may have been listening to a specific property, remove it from support's list.
                mPropertySupport.removePropertyChangeListener(mPropertyName, this);  
            }
        }
    }

    /**
     * Get the listener reference wrapped by this.
     * 
     * @return listener wrapped by this
     */
    public WeakReference getListenerReference()
    {
        return mListenerReference;
    }

    /**
     * Get the name of the hooked property name, if existing
     * 
     * @return propertyName or null
     */
    public String getPropertyName()
    {
        return mPropertyName;
    }
}
