package GuiUtilities.Util;

import java.awt.Insets;
import java.awt.Rectangle;

/**
 * This immutable class provides information about an actual screen or a screen
 * fragment, most commonly as part of the CompositeScreen object, but also
 * as a part of ScreenConfiguration to describe the visual screens available
 * on screen device(s).
 */
public class ScreenElement
{
    private final Rectangle mBounds;
    private final Insets mInsets;

    /**
     * Creates a ScreenElement object that is ready for use either as part
     * of the CompositeScreen construction process, or as a ScreenElement object
     * stored in a ScreenConfiguration object.
     *
     * @param bounds The bounds of the screen element masked out as usable
     * @param insets The insets required to avoid taskbar over-draw or null for non-physical screens
     */
    public ScreenElement(final Rectangle bounds, final Insets insets)
    {
        // Copies are taken on entry so later changes by the caller cannot alter this element.
        // getBounds still returns the internal rectangle, so callers must not modify it.
        mBounds = new Rectangle(bounds);
        // Null insets mark a virtual or auto-split element rather than a physical screen.
        mInsets = insets != null ? (Insets) insets.clone() : null;
    }

    public Rectangle getBounds()
    {
        return mBounds;
    }

    public Insets getInsets()
    {
        return mInsets;
    }

    public String toString()
    {
        return "ScreenElement [bounds=" + mBounds + ",insets=" + mInsets + "]";
    }
}
