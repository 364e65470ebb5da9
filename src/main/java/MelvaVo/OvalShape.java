/*
 * Stateless drawer that fills an ellipse spanning the whole bounds, shared through INSTANCE.
 */
package MelvaVo;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public class OvalShape implements ShapeDrawer
{
    private OvalShape()
    {
        super();
    }

    public static OvalShape INSTANCE = new OvalShape();

    @Override
    public void draw(JComponent c, Graphics2D g, int x, int y, int width, int height)
    {
        g.fillOval(x, y, width, height);
    }
}
