package MelvaVo;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Paints into g at canvasSize; dispose ends this painter's use.
 */
public interface OverlayPainter {

    void paint(Graphics2D g, Dimension canvasSize);

    void dispose();
}
