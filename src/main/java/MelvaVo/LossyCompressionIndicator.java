package MelvaVo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

/**
 * Paints a filled triangle in the quality colour, and repaints only when that colour changes.
 */
public class LossyCompressionIndicator implements Filterable
{
    private Color fillColor;

    @Override
    public void paint(Attributes order, Graphics2D g2d, double x, double y)
    {
        assert x == 0.0 && y == 0.0 : "I'm supposed to be used with a CachedOverlayRenderable";

        // Note that there's an implicit dependency between the behaviour of this
        // method, canPaint, and accepts.  accepts checks that fillColor was previously
        // set by this method so it can then use it in colorChanged.  So the only
        // safe way to call paint is to have called it after calling accepts.  If
        // accepts returns false, paint doesn't need to be called (as it should be the
        // same as last time).  If accepts returns true, paint needs to be called to
        // repaint the dirtied image.

        fillColor = QualityIndicator.colorFor(order);

        double sideLength = order.getSize();
        // Worked example: for size 20, centerX is 10 and tan(30°) is about 0.577. The points are
        // then (10, 0), (22, 20) and (-2, 20), so the base is wider than the size and starts left
        // of 0.
        float centerX = (float)(sideLength / 2);
        float topY = 0;
        double theta = Math.PI / 6;

        int[] xPoints = new int[] {Math.round(centerX),
                                   (int)Math.round(centerX + sideLength * (float)Math.tan(theta)),
                                   (int)Math.round(centerX - sideLength * (float)Math.tan(theta))};
        int[] yPoints = new int[] {Math.round(topY),
                                   (int)Math.round(topY + sideLength),
                                   (int)Math.round(topY + sideLength)};

        Polygon image = new Polygon(xPoints, yPoints, 3);

        g2d.setPaint(fillColor);
        g2d.fill(image);
    }

    @Override
    public boolean accepts(Attributes order)
    {
        // True when the colour for this order differs from the one last painted.
        return QualityIndicator.colorChanged(fillColor, order);
    }

    @Override
    public boolean canPaint(Attributes order)
    {
        return QualityIndicator.isLossyFullQuality(order);
    }

    @Override
    public String getName()
    {
        return "Lossy compression indicator";
    }
}
