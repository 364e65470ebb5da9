package MelvaVo;

import java.lang.ref.WeakReference;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

/**
 * A {@link PreferenceChangeListener} that tracks its listener object using a {@link WeakReference} to avoid
 * holding on to listeners after they otherwise would go out of scope.
 */
public class WeakPreferenceChangeListener implements PreferenceChangeListener
{
    private final WeakReference listenerRef;

    private WeakPreferenceChangeListener(PreferenceChangeListener listener)
    {
        listenerRef = new WeakReference(listener);
    }

    /**
     * Public constructor; the second argument is ignored.
     * @param listener the object to be listening for changes in the source {@link Preferences}
     * @param accessor unused
     */
    public WeakPreferenceChangeListener(PreferenceChangeListener listener, ProfileSyncCallbacks accessor)
    {
        this(listener);
    }

    /**
     * Once the listener has been collected, the wrapper unregisters itself from the event's source
     * on the next event. Every Throwable is printed rather than thrown back into the notifier.
     */
    public void preferenceChange(PreferenceChangeEvent event)
    {
        try
        {
            PreferenceChangeListener listener = (PreferenceChangeListener)listenerRef.get();
            if (listener != null)
            {
                listener.preferenceChange(event);
	        }
	        else
            {
        	    Preferences prefs = (Preferences)event.getSource();
                prefs.removePreferenceChangeListener(this);
	        }
	    }
        catch (Throwable t)
        {
	       t.printStackTrace();
	    }
    }
}
