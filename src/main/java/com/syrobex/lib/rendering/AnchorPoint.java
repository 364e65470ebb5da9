package com.syrobex.lib.rendering;

/**
 * Compass points for describing anchor points.  Anchor points are used
 * to describe the origin of a widget or subwindow relative to some other
 * container.  They can be relative to one side or corners of the widget.
 *
 */
public enum AnchorPoint {
    /**
     * The leftmost point of the container.
     */
    Left,
    /**
     * The rightmost point of the container.
     */
    Right,
    /**
     * The topmost point of the container.
     */
    Top,
    /**
     * The bottommost point of the container.
     */
    Bottom,
    /**
     * The center of the container.
     */
    Center,
    /**
     * The point on the top left corner of the container.
     */
    TopLeft,
    /**
     * The point on the top right corner of the container.
     */
    TopRight,
    /**
     * The point on the bottom left corner of the container.
     */
    BottomLeft,
    /**
     * The point on the bottom right corner of the container.
     */
    BottomRight;

    /**
     * Look up a specific enumeration of the AnchorPoint class.
     * This methods returns one AnchorPoint corresponding to the name given (E.g.: Left).
     *
     * @param name The name of enum we would like to retrieve.
     * @return the enum, or <code>null</code> if no corresponding enumeration.
     */
    public static AnchorPoint lookup(String name) {
        try {
            // valueOf is case-sensitive and needs the exact constant name, so "left" returns null.
            // A null name throws NullPointerException, which is not caught here.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the opposite side of the provided anchor point <code>point</code>.
     *
     * @throws UnsupportedOperationException If the anchor point is not <code>Left</code> or <code>Right</code>
     */
    public static AnchorPoint getOpposite(AnchorPoint point) {
        // Only Left and Right have an opposite here; Top, Bottom, corners and Center throw.
        if (point != Left && point != Right) {
            throw new UnsupportedOperationException();
        }
        return point == Left ? Right : Left;
    }
}
