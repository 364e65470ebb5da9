package GuiUtilities.Util;

import java.awt.Rectangle;

//-----------------------------------------------------------------------------
/**
 * Gives statistics about a window (such as bounds) in relation to a <code>CompositeScreen</code>.
 */
//-----------------------------------------------------------------------------
public class WindowStats
{
    //
    // Static constants
    //
    /**
     * Scale factor used to size the unmaximized window relative to the area of the
     * primary display screen.
     */
    private static final float WINDOW_UNMAXIMIZED_SCALE_FACTOR = 0.8f;

    //
    // Members
    //
    /**
     * The default bounds for the window.
     */
    private final Rectangle mBounds;

    /**
     * The bounds for the window that covers the maximum display area.
     */
    private final Rectangle mMaximizedBounds;


    //-------------------------------------------------------------------------
    /**
     * Constructor. Takes a CompositeScreen that describes the Screen and the
     * Physical Displays which compose this screen. If the composite screen describes
     * a set of screens which have more than one physical display, then both the default
     * and maximized bounds return the bounds for the window that covers all the
     * physical displays.
     *
     * @throws   IllegalStateException  If the passed composite screen does not have any screen
     *   elements.
     */
    //-------------------------------------------------------------------------
    public WindowStats(CompositeScreen compositeScreen) throws IllegalStateException
    {
        if (compositeScreen.getScreenCount() == 0)
        {
            throw new IllegalStateException(
                "The passed composite screen must have screen elements.");
        }

        // Compute the bounds for the default window.
        Rectangle bounds = compositeScreen.getBounds(0, 3);
        // Shrinks to 80%, centred; a 1000x800 area becomes 800x640 starting 100 in and 80 down.
        bounds = scaleBounds(bounds, WINDOW_UNMAXIMIZED_SCALE_FACTOR);
        mBounds = bounds;

        // Compute the bounds for the maximized window.
        if (compositeScreen.getScreenCount() > 1)
        {
            // The window is only maximized across screens when more than one is present; otherwise
            // the maximized bounds stay null.
            mMaximizedBounds = compositeScreen.getEnclosingBounds(1);
        }
        else
        {
            mMaximizedBounds = null;
        }
    }


    //-------------------------------------------------------------------------
    /**
     * Returns the bounds for the default sized window.
     * @return   The bounds for the default sized window.
     */
    //-------------------------------------------------------------------------
    public Rectangle getBounds()
    {
        return mBounds;
    }


    //-------------------------------------------------------------------------
    /**
     * The bounds for the maximized window, or null if the maximum window
     * size is undefined. The maximized window is defined whenever the CompositeScreen
     * passed into the constructor describes more than one physical display.
     * @return   The bounds for the maximized window.
     */
    //-------------------------------------------------------------------------
    public Rectangle getMaximizedBounds()
    {
        return mMaximizedBounds;
    }


    //-------------------------------------------------------------------------
    /**
     * The bounds for the default sized maximum window. If the maximized bounds
     * is not defined, then this is the same as the unmaximized bounds.
     * @return   The bounds for the default sized window.
     */
    //-------------------------------------------------------------------------
    public Rectangle getDefaultBounds()
    {
        return mMaximizedBounds == null ? mBounds : mMaximizedBounds;
    }


    //-------------------------------------------------------------------------
    /**
     * Returns the bounds for a window that is a certain scale factor of a
     * window which covers the entire screen.
     * @param   bounds  The bounds to scale.
     * @param   scaleFactor  The scale factor by which to scale this window.
     */
    //-------------------------------------------------------------------------
    private static Rectangle scaleBounds(Rectangle bounds, float scaleFactor)
    {
        double initialWidth = bounds.getWidth();
        double initialHeight = bounds.getHeight();

        // Each margin is truncated to an int, and twice the margin is subtracted, so the result
        // stays centred even for odd sizes.
        int deltaWidth = (int)(initialWidth - (initialWidth * scaleFactor)) / 2;
        int deltaHeight = (int)(initialHeight - (initialHeight * scaleFactor)) / 2;

        return new Rectangle(bounds.x + deltaWidth, bounds.y + deltaHeight,
            bounds.width - 2 * deltaWidth, bounds.height - 2 * deltaHeight);
    }
}
