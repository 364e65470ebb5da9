/*
 * Pairs a one-shot Swing timer with a toolkit-wide input listener. Every key or mouse event
 * restarts the timer, and becomeIdle runs only when the timer runs out with no input in between.
 * The mIdle flag lets each change of state fire once, so a burst of input after an idle spell
 * gives a single userActive call. Listeners are read through a copy taken under the object's lock,
 * so a listener can add or remove listeners while it is being notified.
 */
package GuiUtilities.IdleTracker;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Watches the mouse and keyboard events of all the program's windows and tells its listeners,
 * on the event thread, when the user has been idle for the inactivity delay and when the user
 * is active again.
 */
public class UserIdleTracker
{
    /**
     * Key, button, motion and wheel events all count as activity; focus and window events do not.
     */
    private static final long EVENT_MASK = AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
        | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK;

    /**
     * Holds UserIdleListener objects and is guarded by this object's lock, since listeners may be
     * added from any thread.
     */
    private final List mListeners = new ArrayList();
    private final Timer mTimer;
    private boolean mIdle;
    private final AWTEventListener mActivityListener = new AWTEventListener()
    {
        public void eventDispatched(AWTEvent event)
        {
            userActivity();
        }
    };

    public UserIdleTracker()
    {
        // The delay given here also becomes the initial delay, so until setInactivityDelay runs
        // the timer practically never expires, even after the first input event starts it.
        mTimer = new Timer(Integer.MAX_VALUE, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                becomeIdle();
            }
        });
        // After it expires the timer stays stopped until the next activity restarts it, so
        // becomeIdle runs once per quiet spell.
        mTimer.setRepeats(false);
        // From here until dispose, the toolkit keeps a reference to the listener and to this
        // tracker.
        Toolkit.getDefaultToolkit().addAWTEventListener(mActivityListener, EVENT_MASK);
    }

    /**
     * Sets the time without input after which the user counts as idle, and starts counting.
     */
    public void setInactivityDelay(int milliseconds)
    {
        mTimer.setInitialDelay(milliseconds);
        // restart starts a stopped timer or resets a running one, so the new delay counts from
        // this call.
        mTimer.restart();
    }

    public synchronized void addUserIdleListener(UserIdleListener listener)
    {
        mListeners.add(listener);
    }

    public synchronized void removeUserIdleListener(UserIdleListener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Stops watching; the listeners hear nothing more.
     */
    public void dispose()
    {
        Toolkit.getDefaultToolkit().removeAWTEventListener(mActivityListener);
        mTimer.stop();
        synchronized (this)
        {
            mListeners.clear();
        }
    }

    private void userActivity()
    {
        // Runs on every input event, idle or not, which pushes the next expiry a full delay away.
        mTimer.restart();
        if (mIdle)
        {
            mIdle = false;
            fire(false);
        }
    }

    private void becomeIdle()
    {
        if (!mIdle)
        {
            mIdle = true;
            fire(true);
        }
    }

    private void fire(final boolean idle)
    {
        final List listeners;
        synchronized (this)
        {
            // The copy is iterated outside the lock, possibly later on the event thread, so
            // changes to the list made by listeners do not disturb it.
            listeners = new ArrayList(mListeners);
        }
        Runnable r = new Runnable()
        {
            public void run()
            {
                for (Iterator i = listeners.iterator(); i.hasNext();)
                {
                    UserIdleListener listener = (UserIdleListener) i.next();
                    if (idle)
                    {
                        listener.userIdle();
                    }
                    else
                    {
                        listener.userActive();
                    }
                }
            }
        };
        // Input events and Swing timer actions arrive on the event thread, where the listeners run
        // at once; any other caller has them queued.
        if (SwingUtilities.isEventDispatchThread())
        {
            r.run();
        }
        else
        {
            SwingUtilities.invokeLater(r);
        }
    }
}
