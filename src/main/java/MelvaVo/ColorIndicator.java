package MelvaVo;

import java.awt.Color;

/**
 * A colour that an image view's overlay shows while the indicator is active.
 */
public interface ColorIndicator {
    /**
     * The colour the overlay paints; the interface does not say what it holds while inactive.
     */
    Color getColor();

    /**
     * Whether the overlay should show the colour at this moment.
     */
    boolean isActive();
}
