/*
 * Publishes session id changes to registered listeners while reading the current id from a
 * SessionIdProvider. Listeners are held only through weak references, so registering one does not
 * keep it alive. Any entries whose listener has been collected are pruned whenever a listener is
 * added or removed and before each notification. Notifications run on the Swing event thread, and
 * the caller blocks until they finish.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.logging.DebugManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionIdNotifier implements SessionIdManager
{
  /**
   * Holds WeakReference entries, not listeners, so every read must call get() and allow for null.
   */
  private final List listeners = Lists.newArrayList();
  private final SessionIdProvider sessionIdProvider;

  public SessionIdNotifier(SessionIdProvider sessionIdProvider)
  {
    this.sessionIdProvider = sessionIdProvider;
  }

  @Override
  public String getSessionId()
  {
    return sessionIdProvider.getSessionId();
  }

  @Override
  public void addWeakSessionIdListener(SessionIdListener sessionIdListener)
  {
    removeClearedListeners();
    listeners.add(new WeakReference(sessionIdListener));
  }

  @Override
  public void removeSessionIdListener(SessionIdListener sessionIdListener)
  {
    removeClearedListeners();
    // Every entry that refers to the same listener instance is removed, so a listener added twice
    // is removed completely.
    for (Iterator i = listeners.iterator(); i.hasNext();) {
      SessionIdListener listener = (SessionIdListener) ((WeakReference) i.next()).get();
      if (listener == sessionIdListener) {
        i.remove();
      }
    }
  }

  @Override
  public void setSessionId(String id)
  {
    // The id itself is not stored here; a null id means the session is ending, and any other value
    // means it was renewed.
    if (id == null) {
      fireSessionIdInvalidated();
    }
    else {
      fireSessionIdRenewed();
    }
  }

  private void fireSessionIdInvalidated()
  {
    try {
      // invokeAndWaitFromAnyThread is used so that listeners always run on the event thread, even
      // when setSessionId is called from another thread.
      EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
        @Override
        public void run()
        {
          removeClearedListeners();
          DebugManager.getDefault().printTrace("Firing sessionIdInvalidated()");
          // Iterating over a copy lets a listener add or remove listeners during the callback
          // without breaking this loop.
          for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
            SessionIdListener listener = (SessionIdListener) ((WeakReference) i.next()).get();
            if (listener != null) {
              listener.sessionIdWillInvalidate();
            }
          }
        }
      });
    }
    catch (InterruptedException e) {
    }
    catch (InvocationTargetException e) {
      // An exception from one listener ends the loop, so listeners later in the list are not
      // notified; it is only logged here.
      DebugManager.getDefault().printException("Error while notifying sessionIdInvalidated()", e);
    }
  }

  private void fireSessionIdRenewed()
  {
    try {
      EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
        @Override
        public void run()
        {
          removeClearedListeners();
          DebugManager.getDefault().printTrace("Firing sessionIdRenewed()");
          for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
            SessionIdListener listener = (SessionIdListener) ((WeakReference) i.next()).get();
            if (listener != null) {
              listener.sessionIdRenewed();
            }
          }
        }
      });
    }
    catch (InterruptedException e) {
    }
    catch (InvocationTargetException e) {
      DebugManager.getDefault().printException("Error while notifying fireSessionIdRenewed()", e);
    }
  }

  private void removeClearedListeners()
  {
    for (Iterator i = listeners.iterator(); i.hasNext();) {
      SessionIdListener listener = (SessionIdListener) ((WeakReference) i.next()).get();
      if (listener == null) {
        i.remove();
      }
    }
  }

}
