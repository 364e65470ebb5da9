/*
 * Yields a color each time it is asked, so callers can re-read it.
 */
package MelvaVo;

import java.awt.Color;

public interface ColorSupplier {
    public Color getColor();
}
