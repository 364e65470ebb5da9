/*
 * Fills one shape into given bounds using the graphics' current paint.
 */
package MelvaVo;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public interface ShapeDrawer
{
    void draw(JComponent c, Graphics2D g, int x, int y, int width, int height);
}
