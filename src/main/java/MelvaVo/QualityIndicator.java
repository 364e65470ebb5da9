/*
 * Paints a small round gauge of image quality and decides when it needs repainting. paint draws a
 * black disc, then a pie slice in the quality colour that sweeps clockwise from twelve o'clock by
 * quality times 360 degrees, then a thin outline. It records the sweep and colour it used, and
 * accepts compares new attributes against those recorded values. canPaint and the static helpers
 * read quality and lossiness from the viewport's render parameters.
 */
package MelvaVo;

import com.syrobex.lib.rendering.ImageRenderParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

public class QualityIndicator
    implements Filterable
{
    // Smallest change of the quality sweep, in degrees, that calls for a repaint.
    private static final double ANGLE_TOLERANCE = 10;

    //===========vv Filterable interface vv======================================
    private double sweepAngle = 0;
    /**
     * Colour of the last paint, used by accepts together with sweepAngle; it stays null until the
     * first paint.
     */
    private Color qualityColor = null;

    @Override
    public void paint(Attributes attr, Graphics2D g, double rx, 
                      double ry)
    {
        qualityColor = colorFor(attr);
        // Draw a quality indicator
        sweepAngle = getQualityAngle(attr);
        double diameter = attr.getSize();

        g.setStroke(new BasicStroke(1.25f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

        g.setPaint(Color.BLACK);
        // A full black disc forms the background of the gauge.
        g.fill(new Arc2D.Double(rx, ry, diameter, diameter, 0, 360, Arc2D.OPEN));

        g.setPaint(qualityColor);
        // Arc angles run counterclockwise from three o'clock, so starting at 90 minus the sweep
        // and extending by the sweep ends at twelve o'clock. Quality 0.25 gives a sweep of 90 and
        // fills the top-right quarter.
        g.fill(new Arc2D.Double(rx, ry, diameter, diameter, 90 - sweepAngle, sweepAngle, Arc2D.PIE));

        g.setStroke(new BasicStroke(1.0f));
        g.draw(new Arc2D.Double(rx, ry, diameter - 1, diameter - 1, 00, 360, Arc2D.OPEN));
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public boolean accepts(Attributes attributes)
    {
        // A repaint is needed when the sweep moves by more than the tolerance or when the colour
        // would differ.
        return (angleChanged(sweepAngle, getQualityAngle(attributes))
                || colorChanged(qualityColor, attributes));
    }

    @Override
    public boolean canPaint(Attributes attributes)
    {
        return shouldShowQuality(attributes);
    }
    //===========^^ Filterable interface ^^======================================

    private double getQualityAngle(Attributes attributes)
    {
        // Quality 1.0 maps to a full 360-degree sweep.
        return getImageQuality(attributes) * 360.0;
    }

    private boolean angleChanged(double oldAng, double newAng)
    {
        // The test is strictly greater: going from 90 to 100 is no change, while 90 to 101 is.
        return Math.abs(oldAng - newAng) > ANGLE_TOLERANCE;
    }

    public static boolean hasLossyImage(Attributes attributes)
    {
        ImageRenderParameters ravm = attributes.getViewport().getRenderParameters();
        if (ravm == null)
        {
            // Without render parameters the image counts as not lossy.
            return false;
        }
        return ravm.getImagePixelSource().isLossyImage();
    }

    private static double getImageQuality(Attributes attributes)
    {
        ImageRenderParameters ravm = attributes.getViewport().getRenderParameters();
        if (ravm == null)
        {
            // Without render parameters the quality is 0, so the sweep is empty.
            return 0;
        }
        return ravm.getImagePixelSource().getImageQuality();
    }

    public static boolean isLossyFullQuality(Attributes attributes)
    {
        return hasLossyImage(attributes) && getImageQuality(attributes) >= 1.0;
    }

    /**
     * A lossy image at full quality is hidden and anything below full quality is shown. A
     * full-quality, non-lossy image is shown only when the attributes are not quiet.
     */
    public static boolean shouldShowQuality(Attributes attributes)
    {
        if (isLossyFullQuality(attributes))
        {
            return false;
        }
        if (getImageQuality(attributes) < 1.0)
        {
            return true;
        }
        boolean active = attributes.isQuiet();
        return !active;
    }

    public static Color colorFor(Attributes attributes)
    {
        // Light gray without a valid image, green for a full-quality non-lossy image, orange for
        // partial or lossy ones.
        if (!(attributes.getViewport().hasValidImage()))
        {
            return Color.LIGHT_GRAY;
        }
        else if (getImageQuality(attributes) >= 1.0 && !hasLossyImage(attributes))
        {
            return Color.GREEN;
        }
        return Color.ORANGE;
    }

    public static boolean colorChanged(Color color, Attributes attributes)
    {
        return !color.equals(colorFor(attributes));
    }
}
