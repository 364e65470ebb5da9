/*
 * Fans image, error, start, finish and image-update notifications out to a set of registered
 * listeners. Each notify method takes a snapshot of the listener set under the lock and calls the
 * listeners outside it, so a callback may add or remove listeners without changing the current
 * round. A throwable from one listener is logged and the remaining listeners still run. Errors are
 * also kept in a list that getErrors hands out as a copy.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ImageEventDispatcher 
{
    /**
     * A HashSet, so a listener added twice is called once per notification, and the calling order
     * is not fixed.
     */
    private final HashSet listeners = new HashSet();
    private final List errors = new LinkedList();

    public synchronized void addListener(final ImageEventDispatcherListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(final ImageEventDispatcherListener listener) {
        listeners.remove(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    /**
     * Only the copy is made under the lock; iterating over it later needs no lock and cannot see
     * concurrent changes.
     */
    private synchronized List copyListeners() {
        return Collections.unmodifiableList(new ArrayList(listeners));
    }

    public void notifyImage( final ImageId imageId )
    {
    	fireImageRequest( new ImageEvent( imageId ));
    }

    public void fireImageRequest(final ImageEvent event)
    {
        for (Iterator it = copyListeners().iterator(); it.hasNext();) {
            try {
                ((ImageEventDispatcherListener)it.next()).onViewEvent(event);
            }
            catch(final Throwable e) {
                DebugManager.getDefault().printException(e.toString(), e);
            }
        }
    }

    public void notifyError(final Throwable error) {
        // Only the append is locked; the listeners are told after the lock is released, as in the
        // other notify methods.
        synchronized(this) {
            errors.add(error);
        }
        for (Iterator it = copyListeners().iterator(); it.hasNext();) {
            try {
                ((ImageEventDispatcherListener)it.next()).onError(error);
            }
            catch(final Throwable throwable) {
                DebugManager.getDefault().printException(throwable.toString(), throwable);
            }
        }
    }

    /**
     * A copy, so callers can iterate it while other threads add errors.
     */
    public synchronized List getErrors() {
        return new ArrayList(errors);
    }

	public void notifyStarted()
	{
		// The start is reported through each listener's areAllImagesViewed.
		for (Iterator it = copyListeners().iterator(); it.hasNext();) {
		    try {
		        ((ImageEventDispatcherListener)it.next()).areAllImagesViewed();
		    }
		    catch(final Throwable throwable) {
		        DebugManager.getDefault().printException(throwable.toString(), throwable);
		    }
		}
	}

	public void notifyFinished()
	{
		// The finish is reported through each listener's isViewed.
		for (Iterator it = copyListeners().iterator(); it.hasNext();) {
		    try {
		        ((ImageEventDispatcherListener)it.next()).isViewed();
		    }
		    catch(final Throwable throwable) {
		        DebugManager.getDefault().printException(throwable.toString(), throwable);
		    }
		}
	}

    public void notifyImageUpdated(ImageId imageId)
    {
        for (Iterator it = copyListeners().iterator(); it.hasNext();) {
            try {
                ((ImageEventDispatcherListener)it.next()).isImageComplete(imageId);
            }
            catch(final Throwable throwable) {
                DebugManager.getDefault().printException(throwable.toString(), throwable);
            }
        }
    }
}
