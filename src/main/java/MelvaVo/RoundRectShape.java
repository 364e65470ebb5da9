/*
 * Stateless drawer that fills a rounded rectangle over the bounds.
 */
package MelvaVo;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public class RoundRectShape implements ShapeDrawer
{
    private RoundRectShape()
    {
        super();
    }

    public static RoundRectShape INSTANCE = new RoundRectShape();

    @Override
    public void draw(JComponent c, Graphics2D g, int x, int y, int width, int height)
    {
        // Arcs are 20% of each side, truncated: bounds 50x30 give arcs of 10 and 6.
        g.fillRoundRect(x, y, width, height, (int)(width * .2), (int)(height * .2));
    }
}
