package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class responsible for storing and managing the general window associated with a viewer.
 */
public class WindowManager
{
    private Set viewWindows = new HashSet();
    private Set focusWindows = new HashSet();
    private Set windows = new HashSet();
    private Set plainWindows = new HashSet();
    
    // The event listener to fire events to.
    private EventListener listener;

    /** 
     * Constructs a new Window Manager.
     *
     * @param listener an event listener to dispatch events to.
     */
    public WindowManager(EventListener listener)
    {
        this.listener = listener;
    }
    
    
    /**
     * Gets the set of view Windows.
     *
     * @return a set of view windows.
     */
    public synchronized Set getViewWindows()
    {
        // This returns a copy, so callers can iterate without holding this lock and cannot change
        // the internal set.
        return new HashSet(viewWindows);
    }

    /**
     * Gets the set of all top level windows, that should be included in
     * window activation notifications. This includes the view windows.
     *
     * @return a set of focus windows
     */
    public synchronized Set getFocusWindows()
    {
        return new HashSet(focusWindows);
    }

    /**
     * Adds a viewer context to the set of view windows, also registering it
     * as a focus window.
     *
     * @param viewer the viewer to add.
     */
    public synchronized void addViewWindow(Viewer viewer)
    {
        // Adding as a focus window also adds to windows and attaches the listener. Every view
        // window is therefore also a focus window and a managed window. Removal undoes all three
        // in the same way.
        addFocusWindow(viewer);
        viewWindows.add(viewer);
    }

    /**
     * Removes a viewer context from the set of view windows, also removing it
     * from the focus windows.
     *
     * @param viewer the viewer to remove.
     */
    public synchronized void removeViewWindow(Viewer viewer)
    {
        removeFocusWindow(viewer);
        viewWindows.remove(viewer);
    }

    /**
     * Takes a viewer that a load reuses out of the set of view windows (getViewWindows). It stays
     * a focus window: its events still reach the session, and it is shown, hidden and closed with
     * the session's other windows.
     *
     * @param viewer the viewer to remove.
     */
    public synchronized void removeViewer(Viewer viewer)
    {
        viewWindows.remove(viewer);
    }

    /**
     * Adds a window to the set of windows as well as registering
     * the listener to receive events.
     *
     * @param dl  the window to add
     */
    public synchronized void addWindow(HelpSource dl)
    {
        windows.add(dl);
        // The listener is registered under EventObject.class, the same key that removeWindow and
        // disposeAll use to detach it.
        dl.addEventListener(EventObject.class, listener);
    }


    /**
     * Removes a window from the set of windows as well as deregistering
     * the listener from receiving events.
     *
     * @param dl  the window to remove
     */
    /**
     * Adds a window that is no viewer window (the task manager): it is hidden and shown with the
     * others, and not disposed with them, as other sessions may share it.
     */
    public synchronized void addWindow(Window window)
    {
        plainWindows.add(window);
    }

    public synchronized void removeWindow(HelpSource dl)
    {
        windows.remove(dl);
        dl.removeEventListener(EventObject.class, listener);
    }

    /**
     * Adds a window to the set of windows to receive focus notifications.
     * The window will also be added to the set of managed windows.
     *
     * @param wq  the window to add
     */
    public synchronized void addFocusWindow(ToolContext wq)
    {
        addWindow(wq);
        focusWindows.add(wq);
    }


    /**
     * Removes a window from the set of focus windows.
     *
     * @param wq  the window to remove
     */
    public synchronized void removeFocusWindow(ToolContext wq)
    {
        removeWindow(wq);
        focusWindows.remove(wq);
    }


    /**
     * Finds the most recently focused window of the given focus type,
     * preferring windows that are not iconified.
     *
     * @param windows   the windows to search
     * @param focusType the focus type to find
     * @param ignore    the window not to switch to once a candidate has been found.
     * @return the chosen window of that focus type, null if none are found.
     */
    public static HelpSource findWindow(Collection windows, FrameType focusType, HelpSource ignore)
    {
        HelpSource frame = null;

        boolean lastExtended = false;

        Iterator iter = windows.iterator();

        while (iter.hasNext())
        {
            HelpSource dl = (Viewer) iter.next();

            if (dl.getWindowType() != focusType)
            {
                continue;
            }

            // The first window of the matching type is taken even if it is the ignore window. The
            // ignore window only stops a later window from displacing the pick.
            if (frame == null)
            {
                frame = dl;
            }
            else if (dl != ignore)
            {
                boolean watched = (dl.getLastFocusTime() > frame.getLastFocusTime());

                boolean check = (dl.getExtendedState() & Frame.ICONIFIED) != 0;

                // A candidate displaces the current pick when the pick is iconified and the
                // candidate is not, or when both have the same iconified state and the candidate
                // was focused more recently. A window that is not iconified therefore always beats
                // an iconified one, whatever their focus times.
                if ((lastExtended && !check) || (lastExtended == check && watched))
                {
                    frame = dl;
                }
            }

            // This records the state of the current pick, not of the candidate, so the next
            // comparison is made against whichever window is chosen at this point.
            lastExtended = (frame.getExtendedState() & Frame.ICONIFIED) != 0;
        }

        return frame;
    }

    /**
     * Disposes all windows.
     */
    public synchronized void disposeAll()
    {
        // Iterating over a copy means that any change to the set during disposal does not disturb
        // this loop.
        Iterator windowIter = new ArrayList(windows).iterator();

        while (windowIter.hasNext())
        {
            HelpSource dl = (HelpSource) windowIter.next();

            dl.setUpContent();
            // The listener is detached before dispose, so events raised while the window is being
            // disposed are not forwarded to it.
            dl.removeEventListener(EventObject.class, listener);
            dl.dispose();
        }


        // The sets are cleared only after every window has been disposed. View and focus windows
        // are subsets of windows, so all three are emptied together.
        viewWindows.clear();
        windows.clear();
        plainWindows.clear();
        focusWindows.clear();
    }


    /**
     * Hides all windows.
     */
    public synchronized void hideAll()
    {
        Iterator windowIter = windows.iterator();

        while (windowIter.hasNext())
        {
            HelpSource dl = (HelpSource) windowIter.next();

            dl.setVisible(false);
        }
        for (Iterator i = plainWindows.iterator(); i.hasNext();)
        {
            ((Window) i.next()).setVisible(false);
        }
    }


    /**
     * Shows all windows.
     *
     * @return a set of ViewerContexts whose visibility was restored.
     */
    public synchronized Set showAll()
    {
        Set resultSet = new HashSet();
        Iterator windowIter = windows.iterator();

        while (windowIter.hasNext())
        {
            HelpSource dl = (HelpSource) windowIter.next();

            // Null entries and windows that are not ready are neither shown nor reported in the
            // result.
            if ((dl == null) || (!dl.isReady()))
            {
                continue;
            }

            if (dl instanceof Viewer)
            {
                resultSet.add((Viewer) dl);
            }

            dl.setVisible(true);
        }
        for (Iterator i = plainWindows.iterator(); i.hasNext();)
        {
            ((Window) i.next()).setVisible(true);
        }

        return resultSet;
    }

    /**
     * Retrieves the time the last window was activated.
     *
     * @return the time the last window was activated.
     */
    public synchronized long getLastActivatedTime()
    {
        // When no windows are managed, Long.MIN_VALUE is returned.
        long lastTime = Long.MIN_VALUE;

        Iterator windowIter = windows.iterator();

        while (windowIter.hasNext())
        {
            HelpSource dl = (HelpSource) windowIter.next();

            lastTime = Math.max(dl.getLastFocusTime(), lastTime);
        }

        return lastTime;
    }


    /**
     * Adds a focus listener to all windows, to record when specific windows were
     * activated.
     *
     * @param dl    the focus listener to add
     */
    public void addFocusListenerToAll(WindowFocusListener dl)
    {
        Iterator windowIter = windows.iterator();

        while (windowIter.hasNext())
        {
            HelpSource dlist = (HelpSource) windowIter.next();

            // Windows that are not ready at the time of this call are skipped and do not receive
            // the listener later.
            if ((dlist == null) || (!dlist.isReady()))
            {
                continue;
            }

            dlist.addWindowFocusListener(dl);

            if (dlist instanceof Viewer)
            {
                ((Viewer) dlist).setFocusTracking(true);
            }
        }
    }


    /**
     * Removes the given focus listener from all windows.
     *
     * @param dl    the focus listener to remove
     */
    public void removeFocusListenerFromAll(WindowFocusListener dl)
    {
        Iterator windowIter = windows.iterator();

        while (windowIter.hasNext())
        {
            HelpSource dlist = (HelpSource) windowIter.next();

            if ((dlist == null) || (!dlist.isReady()))
            {
                continue;
            }

            dlist.removeWindowFocusListener(dl);

            if (dlist instanceof Viewer)
            {
                ((Viewer) dlist).setFocusTracking(false);
            }
        }
    }
}
