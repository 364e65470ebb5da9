/*
 * Delays showing a submenu: a one-shot Swing timer fires after the delay and shows the submenu at
 * the last stored position, relative to its parent menu's parent component, passing along the
 * popup listener. start and abort both run EventQueueUtilities.ensureEventDispatcherThread before
 * touching the timer, and Swing runs the timer's listener on the event dispatch thread. abort
 * stops a pending show and hides the submenu whether or not it has already appeared.
 */
package GuiUtilities.Util.RadialMenu;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class ShowSubmenuTimer
{
    /**
     * In milliseconds; the constructor narrows the delay to int for the Swing Timer.
     */
    public static final long DEFAULT_SUBMENU_DELAY = 200;
    private final long mDelay;
    private final PieMenu mSubMenu;
    private int mXPos;
    private int mYPos;

    private final PieMenuPopupListener mPieMenuListener;

    private final Timer mTimer;

    public ShowSubmenuTimer(PieMenu subMenu, int xPos, int yPos, PieMenuPopupListener pieMenuListener)
    {
        this(subMenu, xPos, yPos, DEFAULT_SUBMENU_DELAY, pieMenuListener);
    }

    public ShowSubmenuTimer(PieMenu subMenu, int xPos, int yPos, long delay, PieMenuPopupListener pieMenuListener)
    {
        mSubMenu = subMenu;
        mXPos = xPos;
        mYPos = yPos;
        mDelay = delay;
        mPieMenuListener = pieMenuListener;
        mTimer = new Timer((int)mDelay, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                doit();
            }
        });
        mTimer.setRepeats(false);
    }

    public void start()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        mTimer.start();
    }

    public void abort()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        mTimer.stop();

        // What about submenus of submenus?
        mSubMenu.hide();
    }

    /**
     * The position is read only when the timer fires, so calling this earlier moves where the
     * submenu appears; a later call takes effect only on the next firing.
     */
    public void setShowLocation(int xPos, int yPos)
    {
        mXPos = xPos;
        mYPos = yPos;
    }

    private void doit()
    {
        // The submenu must have a parent menu with a parent component by the time the timer fires.
        mSubMenu.showInternal(mSubMenu.getParentMenu().getParentComponent(), mXPos, mYPos, mPieMenuListener);
    }

    @Override
    public String toString()
    {
        return hashCode() + " " + mSubMenu;
    }
}
