/*
 * Stateless drawer that fills a circle whose diameter is the given width, moved down to the middle
 * of taller bounds.
 */
package MelvaVo;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public class CircleShape implements ShapeDrawer
{
    private CircleShape()
    {
        super();
    }

    public static CircleShape INSTANCE = new CircleShape();

    @Override
    public void draw(JComponent c, Graphics2D g, int x, int y, int width, int height)
    {
        // Center the circle vertically when the bounds are not square
        if(Math.abs(width - height) > 1)
        {
            // Width 20, height 30 gives 15 - 10 = 5; width 30, height 20 gives -5, clamped to 0.
            y = Math.max((height / 2) - (width / 2), 0) + y;
        }
        g.fillOval(x, y, width, width);
    }
}
