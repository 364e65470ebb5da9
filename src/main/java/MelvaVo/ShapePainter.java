/*
 * Paints raised or sunken button faces in three shapes by filling the shape twice: first a flat
 * grey layer, then a diagonal gradient layer on top of it, offset by one pixel. The ShapeDrawer
 * decides the shape, and the pressed flag decides along which edges the grey shows and which
 * gradient colours are used. Every method is static and draws over the whole component's bounds.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public final class ShapePainter
{
    public static final int DEFAULT_STYLE = 1;

    private static final Color highlightColor = Color.white;
    private static final Color shadowColor = Color.darkGray;
    private static final Color pressedHighlightColor = new Color(160, 160, 160);
    private static final Color pressedShadowColor = Color.lightGray;
    private static final Color outlineColor = Color.gray;

    private ShapePainter()
    {
        super();
    }

    public static void paintOvalRaised(JComponent component, Graphics2D g)
    {
        paintShape(OvalShape.INSTANCE, component, g, false);
    }

    public static void paintOvalSunken(JComponent component, Graphics2D g)
    {
        paintShape(OvalShape.INSTANCE, component, g, true);
    }

    public static void paintCircleRaised(JComponent component, Graphics2D g)
    {
        paintShape(CircleShape.INSTANCE, component, g, false);
    }

    public static void paintCircleSunken(JComponent component, Graphics2D g)
    {
        paintShape(CircleShape.INSTANCE, component, g, true);
    }

    public static void paintRoundRectRaised(JComponent component, Graphics2D g)
    {
        paintShape(RoundRectShape.INSTANCE, component, g, false);
    }

    public static void paintRoundRectSunken(JComponent component, Graphics2D g)
    {
        paintShape(RoundRectShape.INSTANCE, component, g, true);
    }

    private static void paintShape(ShapeDrawer shape, JComponent component, Graphics2D g, boolean pressed)
    {
        // The gradient must go on top so that only a one-pixel strip of the grey layer stays
        // visible.
        paintShadow(shape, component, g, pressed);
        paintHighlight(shape, component, g, pressed);
    }

    private static void paintShadow(ShapeDrawer shape, JComponent component, Graphics2D g, boolean pressed)
    {
        int x = 1;
        int y = 1;
        int width = component.getWidth() - 1;
        int height = component.getHeight() - 1;
        // Pressed, the grey fills the full bounds from 0,0, and the highlight drawn from 1,1
        // leaves it visible on the top and left edges. Raised, it starts at 1,1 and shows on the
        // bottom and right.
        if(pressed)
        {
            x = 0;
            y = 0;
            width = component.getWidth();
            height = component.getHeight();
        }
        g.setColor(outlineColor);
        shape.draw(component, g, x, y, width, height);
    }

    private static void paintHighlight(ShapeDrawer shape, JComponent component, Graphics2D g, boolean pressed)
    {
        int x = 0;
        int y = 0;
        int width = component.getWidth() - 1;
        int height = component.getHeight() - 1;
        Color topColor = highlightColor;
        Color bottomColor = shadowColor;
        if(pressed)
        {
            x = 1;
            y = 1;
            topColor = pressedHighlightColor;
            bottomColor = pressedShadowColor;
        }
        g.setPaint(createGradient(x, y, topColor, bottomColor, width, height));
        shape.draw(component, g, x, y, width, height);
    }

    private static GradientPaint createGradient(int x, int y, Color topLeft, Color bottomRight, int width, int height)
    {
        // The gradient runs corner to corner; for a raised 40x20 component it goes from white at
        // (0,0) to dark grey at (39,19).
        return new GradientPaint(x, y, topLeft, x + width, y + height, bottomRight);
    }
}
