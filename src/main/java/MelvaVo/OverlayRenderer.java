package MelvaVo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A class defining an overlay drawn on top of an image.
 *
 */
public interface OverlayRenderer {

    /**
     * Paints the overlay to the given Graphics2D context.
     *
     * @param g the Graphics2D context
     * @param bounds the current bounds of the window
     */
    public void paintOverlay(Graphics2D g, Rectangle bounds);

    /**
     * Sets the transparency of the overlay.
     *
     * @param alpha the alpha value for the overlay
     */
    public void setAlpha(int alpha);

    /**
     * Adds a listener that is notified when the overlay is redrawn.
     *
     * @param listener the listener to be added
     */
    public void addListener(OverlayChangeListener listener);

    /**
     * Resets the overlay, causing a notify of the listener.
     */
    public void reset();
}
