package MelvaVo;

import java.awt.Component;
import java.awt.Graphics2D;

/**
 * Paints onto the given graphics. getComponent may return null when no component backs the
 * painter.
 */
public interface OverlayPainter {
    void paint(Graphics2D g);

    Component getComponent();
}
