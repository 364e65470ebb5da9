package MelvaVo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Paints onto the given graphics. getComponent may return null when no component backs the
 * painter. Others paint into g at canvasSize; dispose ends a painter's use.
 */
public interface OverlayPainter {
    default void paint(Graphics2D g) {
    }

    default Component getComponent() {
        return null;
    }

    default void paint(Graphics2D g, Dimension canvasSize) {
    }

    default void dispose() {
    }
}
