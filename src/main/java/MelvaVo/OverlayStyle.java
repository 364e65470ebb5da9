package MelvaVo;

import java.awt.Color;

/**
 * Provides encapsulation of the visual parameters of an overlay.
 */
public interface OverlayStyle {

    /**
     * Indicates whether the overlay is visible.
     */
    public boolean isVisible();

    /**
     * Gives the font color
     */
    public Color getTextColor();

    /**
     * Gives the font size
     */
    public int getFontSize();

    /**
     * Gives the thickness of the "shadow" which gives a halo effect on the overlay text.
     */
    public int getLineWidth();

    /**
     * Gives the background color of the overlay text.
     */
    public Color getBackgroundColor();

    /**
     * Indicates the background transparency value: 1.0 for completely opaque, 0.0 for
     * completely transparent.
     */
    double getOpacity();

}
