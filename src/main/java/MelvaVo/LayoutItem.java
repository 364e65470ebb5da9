/*
 * Contract for an overlay element that reports its size through measure and draws itself at an x,
 * y position through paint.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;

public interface LayoutItem {

    public void paint(Graphics2D g2d, OverlayPosition position, double x, double y);

    public Dimension2D measure(Graphics2D g2d);
}
