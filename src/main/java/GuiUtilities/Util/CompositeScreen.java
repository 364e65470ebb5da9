package GuiUtilities.Util;

import java.awt.Insets;
import java.awt.Rectangle;

/**
 * The screens that make up the desktop, in order, each a {@link ScreenElement}.
 */
public class CompositeScreen
{
    /** Bounds flag: take off the screen's insets, such as a task bar. */
    public static final int EXCLUDE_INSETS = 1;

    private final ScreenElement[] mScreens;

    public CompositeScreen(ScreenElement[] screens)
    {
        // Copied, so the screen order is fixed at construction.
        mScreens = screens.clone();
    }

    public int getScreenCount()
    {
        return mScreens.length;
    }

    public ScreenElement getScreen(int index)
    {
        return mScreens[index];
    }

    /**
     * @param flags EXCLUDE_INSETS to leave out the screen's insets
     * @return The bounds of the screen.
     */
    public Rectangle getBounds(int index, int flags)
    {
        ScreenElement screen = mScreens[index];
        Rectangle bounds = new Rectangle(screen.getBounds());
        Insets insets = screen.getInsets();
        // Null insets count as none. A 1920x1080 screen at 0,0 with a 40 pixel bar at the bottom
        // gives 0,0,1920x1040.
        if ((flags & EXCLUDE_INSETS) != 0 && insets != null)
        {
            bounds.x += insets.left;
            bounds.y += insets.top;
            bounds.width -= insets.left + insets.right;
            bounds.height -= insets.top + insets.bottom;
        }
        return bounds;
    }

    /** @return The smallest rectangle holding all the screens. */
    public Rectangle getEnclosingBounds(int flags)
    {
        // With no screens the result is null.
        Rectangle enclosing = null;
        for (int i = 0; i < mScreens.length; i++)
        {
            // The union can cover gaps that lie on no screen.
            enclosing = enclosing == null ? getBounds(i, flags) : enclosing.union(getBounds(i, flags));
        }
        return enclosing;
    }
}
