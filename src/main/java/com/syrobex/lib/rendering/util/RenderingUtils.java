package com.syrobex.lib.rendering.util;

import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.SliceToScreenConverter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class RenderingUtils
{
    public static final double FONT_REFERENCE_PANEL_SIZE = 2000;

    public static final int DEFAULT_TEXT_OVERLAY_FONT_SIZE = 3;

    // Rendering Hint to indicate if rendering must be done synchronously.
    private static final RenderingHints.Key SYNC_RENDER_HINT_KEY = new RenderingHints.Key(0)
    {
        @Override
        public boolean isCompatibleValue(final Object object)
        {
            return (object instanceof Boolean);
        }
    };

    private static final double IDENTITY_SCALE_EPSILON = 1e-10;
    private static final float LINE_THICKNESS = 1.25F;

    /**
     * @param transform the slice to screen transform
     * @param screenPoint the screen point
     * @return the same point, but in the slice coordinate system.
     */
    public static Point2D convertScreenToSlicePoint(AffineTransform transform, Point2D screenPoint)
    {
        Point2D.Double sliceCentrePoint = new Point2D.Double();
        try {
            // The transform works on pixel corners, so the point moves to corner space before
            // inverting and back afterwards.
            transform.inverseTransform(convertCentreToCornerPoint(screenPoint), sliceCentrePoint);
            return convertCornerToCentrePoint(sliceCentrePoint);
        } catch (NoninvertibleTransformException e) {
            // A non-invertible transform leaves the point unchanged rather than failing.
            sliceCentrePoint.setLocation(screenPoint);
            return sliceCentrePoint;
        }
    }

    /**
     * @param transform the slice to screen transform
     * @param slicePoint the slice point
     * @return the same point, but in the screen coordinate system.
     */
    public static Point2D convertSliceToScreenPoint(AffineTransform transform, Point2D slicePoint)
    {
        Point2D.Double screenCentrePoint = new Point2D.Double();
        transform.transform(convertCentreToCornerPoint(slicePoint), screenCentrePoint);
        return convertCornerToCentrePoint(screenCentrePoint);
    }

    public static Point2D.Double convertCentreToCornerPoint(Point2D p)
    {
        // The centre coordinate system represents points as the centre of the pixels they
        // represent this
        // means that the first pixel in a row has an x value of 0.
        // The corner coordinate system represents points as the top left corner of the pixels they
        // represent this means
        // that the first pixel in a row has an x value of 0.5.
        double x = p.getX() + 0.5;
        double y = p.getY() + 0.5;
        return new Point2D.Double(x, y);
    }

    public static Point2D.Double convertCornerToCentrePoint(Point2D p)
    {
        // Refer to convertCentreToCornerPoint for explaination.
        double x = p.getX() - 0.5;
        double y = p.getY() - 0.5;
        return new Point2D.Double(x, y);
    }

    /**
     * Computes the scale to use for a Linear image
     * @param referenceAreaSize
     *            the size to use to determine the scale
     * @return Scale of the image according to the linear display parameters
     */
    public static double computeLinearTransformScale(DisplayParameters displayParameters,
        ImageParameters imageParameters, Dimension referenceAreaSize)
    {
        double screenAspectRatio = displayParameters.getScreenAspectRatio();
        double height = referenceAreaSize.getHeight();
        double width = referenceAreaSize.getWidth();
        // A positive screen aspect ratio shrinks the reference area to that ratio; zero or
        // negative keeps the area as given.
        if (screenAspectRatio > 0) {
            if (width > height * screenAspectRatio) {
                width = height * screenAspectRatio;
            } else {
                height = width / screenAspectRatio;
            }
        }

        double pixelAspectRatio = imageParameters.getImagePixelAspectRatio();
        // The pixel aspect ratio stretches only the horizontal extent.
        double xExtent = imageParameters.getWidth() * pixelAspectRatio;
        double yExtent = imageParameters.getHeight();

        // Computes the scale that would fit the full image in within the bounds.
        double scale = Math.min(width / xExtent, height / yExtent);

        scale *= displayParameters.getRelativeZoomFactor();

        // Bounded per axis, so the tighter of the two limits wins for the later call.
        scale = boundedScale(scale, xExtent, width);
        scale = boundedScale(scale, yExtent, height);

        // Values within 1e-10 of one snap to exactly 1.
        if (Math.abs(scale - 1) < IDENTITY_SCALE_EPSILON) {
            // snap the scale to 1.0 to avoid roundoff error
            scale = 1.0;
        }
        return scale;
    }

    /**
     * @param scale the absolute value of the scale
     * @param extent the image extent
     * @param size the paint area size
     * @return the bounded scale value.
     */
    private static double boundedScale(double scale, double extent, double size)
    {
        // upper limit: a quarter of the paint area size
        double maxZoom = .25 * size;
        // lower limit: the scaled image spans at least 2 units
        double minZoom = (extent != 0) ? 2 / extent : 1.0;
        if (scale > maxZoom) {
            scale = maxZoom;
        } else if (scale < minZoom) {
            scale = minZoom;
        }

        return scale;
    }

    /**
     * Creates a copy of the graphics with a 1.25 wide stroke, antialiased shape edges and
     * non-antialiased text.
     * @return graphics
     */
    public static Graphics2D createVectorRenderingGraphics(Graphics2D base)
    {
        Graphics2D graphics = (Graphics2D)base.create();
        BasicStroke defaultStroke = new BasicStroke(LINE_THICKNESS, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        graphics.setStroke(defaultStroke);
        setAntialiasing(graphics, true);
        setTextAntialiasing(graphics, false);
        return graphics;
    }

    public static void setGraphicsAttributes(Graphics2D g, float thickness, Color color)
    {
        g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
        g.setPaint(color);
    }

    public static void setAntialiasing(Graphics2D graphics, boolean antialiasingOn)
    {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  antialiasingOn ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public static void setTextAntialiasing(Graphics2D graphics, boolean antialiasingOn)
    {
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                  antialiasingOn ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                                      : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /**
     * Sets the flag indicating that rendering must be done synchronously.
     * @param graphics the graphics object.
     * @param synchronous true to indicate that rendering must be done syncrhonously.
     */
    public static void setSynchronousRendering(Graphics2D graphics, Boolean synchronous)
    {
        graphics.setRenderingHint(SYNC_RENDER_HINT_KEY, synchronous);
    }

    /**
     * @param graphics graphics to query.
     * @return true if the synchronous rendering flag is set.
     */
    public static boolean isSynchronousRendering(Graphics2D graphics)
    {
        Boolean val = (Boolean)graphics.getRenderingHint(SYNC_RENDER_HINT_KEY);
        // An unset hint counts as asynchronous.
        return val != null && val.booleanValue();
    }

    /**
     * Return the absolute zoom factor.
     * @return the absolute zoom
     */
    public static double getAbsoluteZoomFactor(SliceToScreenConverter slcToScr)
    {
        // find the current zoom by applying the transform to a unit
        // vector and then computing the size of the resulting vector.
        Point2D slcOrigin = slcToScr.convertSliceToScreenPoint(new Point2D.Double(0.0, 0.0));
        Point2D sclX = slcToScr.convertSliceToScreenPoint(new Point2D.Double(1.0, 0.0));
        Point2D sclY = slcToScr.convertSliceToScreenPoint(new Point2D.Double(0.0, 1.0));

        double xZoom = sclX.distance(slcOrigin);
        double yZoom = sclY.distance(slcOrigin);
        // The geometric mean of the axis scales gives one figure even when x and y zoom differ.
        return Math.sqrt(xZoom * yZoom);
    }

    public static Point2D getMidPoint(Point2D p1, Point2D p2)
    {
        return new Point2D.Double((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
    }

    /**
     * @param imageWidth the image width
     * @param imageHeight the image height
     * @param targetArea the target window area
     * @return the undersampling factor, minimum is 1.
     */
    public static int computeUndersamplingFactor(int imageWidth, int imageHeight, double targetArea)
    {
        // The square root turns the area ratio into a per-axis factor; for example 2048 by 2048
        // into a 1048576 area gives 2. The int product can overflow for very large images.
        int undersamplingFactor = (int)Math.sqrt(imageWidth * imageHeight / targetArea);
        if (undersamplingFactor < 1) {
            undersamplingFactor = 1;
        }
        return undersamplingFactor;
    }
}
