package MelvaVo;

import StringUtilities.PrintfFormat;

import com.syrobex.lib.imaging.ImageId;

/**
 * The true size zoom factor overlay: how large the image is shown against its real size, where the
 * physical size of a view pixel is known (a print's dot size, attached under UNIT).
 */
public class UnitConverter extends ViewerTextOverlay
{
    /** The key of the physical size of one view pixel, in mm. */
    public static final Object UNIT = new Object();

    public UnitConverter(String label)
    {
        super(label);
    }

    /**
     * Wraps a fixed view pixel size in mm, to be attached under UNIT. It always has a value.
     */
    public static ValueSnapshot toUnit(final double pixelSizeMm)
    {
        return new ValueSnapshot()
        {
            public Object snapshot()
            {
                return Double.valueOf(pixelSizeMm);
            }

            public boolean hasValue()
            {
                return true;
            }
        };
    }

    /**
     * Shown mm of an image pixel (zoom times the mm of a view pixel) over its real mm, e.g.
     * "True Size: 100 %". Without a known view pixel size, or without pixel spacing, a dash
     * (nothing when quiet).
     */
    @Override
    public String formatValue(Attributes attributes, ImageSeries imageSeries, ImageId imageId,
                              ImageSeries exportImageSeries, ImageId exportImageId)
    {
        ValueSnapshot unit = attributes.getContext(UNIT);
        ImageViewport viewport = attributes.getViewport();
        // The mm of one image pixel; zero or less means the image has no pixel spacing.
        double imagePixelMm = Measurement.getScaledLength(viewport.getImageParameters(), 1.0);
        if (unit == null || !unit.hasValue() || imagePixelMm <= 0.0)
        {
            // Quiet output gives an empty string instead of the dash.
            return attributes.isQuiet() ? "" : "-";
        }
        double viewPixelMm = ((Double) unit.snapshot()).doubleValue();
        // E.g. zoom 2, view pixel 0.25 mm and image pixel 0.5 mm give 2 * 0.25 / 0.5 = 1, shown as
        // "True Size: 100 %".
        double factor = viewport.getEffectiveAbsoluteZoom() * viewPixelMm / imagePixelMm;
        // "%.0f" rounds to a whole percent.
        return "True Size: " + new PrintfFormat("%.0f").sprintf(factor * 100.0) + " %";
    }
}
