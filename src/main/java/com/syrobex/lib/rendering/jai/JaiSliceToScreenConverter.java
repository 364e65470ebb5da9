package com.syrobex.lib.rendering.jai;

import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.HashMap;

public class JaiSliceToScreenConverter implements SliceToScreenConverter
{
    /**
     * Anchor offsets relative to an item's center, in fractions of its size from -0.5 to 0.5.
     */
    private static final HashMap RELATIVE_ANCHOR_POINTS = new HashMap();
    static
    {
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.Center, new Point2D.Double(0, 0));
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.Bottom, new Point2D.Double(0, 0.5));
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.Top, new Point2D.Double(0, -0.5));
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.Left, new Point2D.Double(-0.5, 0));
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.Right, new Point2D.Double(0.5, 0));
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.TopLeft, new Point2D.Double(-0.5, -0.5));
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.TopRight, new Point2D.Double(0.5, -0.5));
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.BottomLeft, new Point2D.Double(-0.5, 0.5));
        RELATIVE_ANCHOR_POINTS.put(AnchorPoint.BottomRight, new Point2D.Double(0.5, 0.5));
    }

    private final Dimension mPanelSize;
    private final AffineTransform mFullTransform;
    private final AffineTransform mLinearTransform;

    /**
     * Both transforms are computed once here; a change in parameters or panel size needs a new
     * converter.
     */
    public JaiSliceToScreenConverter(ImageParameters imageParams, DisplayParameters displayParams, Dimension panelSize)
    {
        mPanelSize = panelSize;
        mLinearTransform = getLinearTransform(imageParams, displayParams, panelSize);
        mFullTransform = getFullTransform(imageParams, displayParams, panelSize, mLinearTransform);
    }

    @Override
    public Dimension getPanelSize()
    {
        return new Dimension(mPanelSize);
    }

    @Override
    public AffineTransform getSliceToScreenTransform()
    {
        // Returns a copy so callers cannot change the stored transform.
        return new AffineTransform(mFullTransform);
    }

    /**
     * Only the linear part (flip, rotation, zoom) is inverted, so pan and anchoring are ignored.
     */
    @Override
    public synchronized Point2D convertScreenToSliceDisplacement(Point2D screenPt)
    {
        Point2D.Double result = new Point2D.Double();

        try
        {
            mLinearTransform.inverseTransform(screenPt, result);
        }
        catch (NoninvertibleTransformException ex)
        {
            // The linear transform cannot be singular,
            // but just in case, set the point to the original value
            result.setLocation(screenPt);
        }
        return result;
    }

    /**
     * Convert a point on the screen in panel local coordinates into image
     * space. Image space is defined as having an upper left of (0,0) and a lower
     * right of (image width, image height).
     */
    @Override
    public synchronized Point2D convertScreenToSlicePoint(Point2D screenPt)
    {
        return RenderingUtils.convertScreenToSlicePoint(mFullTransform, screenPt);
    }

    /**
     * Convert a displacement in image space into a displacement in panel local
     * coordinates, ignoring anchoring and panning.
     */
    @Override
    public synchronized Point2D convertSliceToScreenDisplacement(Point2D slicePt)
    {
        Point2D.Double result = new Point2D.Double();
        mLinearTransform.transform(slicePt, result);
        return result;
    }

    @Override
    public synchronized Point2D convertSliceToScreenPoint(Point2D slicePt)
    {
        return RenderingUtils.convertSliceToScreenPoint(mFullTransform, slicePt);
    }

    private static AffineTransform getLinearTransform(ImageParameters imageArams, DisplayParameters displayParams,
        Dimension panel)
    {
        // Apply rotation and flip
        AffineTransform result = createRotationFlipMatrix(displayParams);

        // Apply zoom and scaling
        double scale = RenderingUtils.computeLinearTransformScale(displayParams, imageArams, panel);
        // Pixel aspect ratio stretches only the x axis, e.g. scale 2 and ratio 0.5 give (1, 2).
        result.scale(scale * imageArams.getImagePixelAspectRatio(), scale);

        return result;
    }

    public static AffineTransform createRotationFlipMatrix(DisplayParameters displayParams)
    {
        AffineTransform result = new AffineTransform();

        // Apply flip
        double xMult = displayParams.getFlipX() ? -1.0 : 1.0;
        double yMult = displayParams.getFlipY() ? -1.0 : 1.0;
        // Flip is applied before rotation, so rotation acts on the flipped axes.
        result.scale(xMult, yMult);

        // Apply rotation
        final double radianAngle = displayParams.getRotationAngle();
        if (radianAngle != 0.0)
        {
            result.rotate(radianAngle);
        }

        return result;
    }

    public static Point2D getAnchorPointRelative(AnchorPoint anchorPoint)
    {
        Point2D cached = (Point2D)RELATIVE_ANCHOR_POINTS.get(anchorPoint);
        // An unknown or null anchor falls back to the center.
        return (cached != null ? cached : new Point2D.Double(0, 0));
    }

    /**
     * Maps a relative point from -0.5..0.5 to 0..size, e.g. (0.5, 0.5) on 800x600 gives (800,
     * 600).
     */
    public static Point2D mapToSize(Dimension size, Point2D relativePt)
    {
        AffineTransform transform = AffineTransform.getScaleInstance(size.width, size.height);

        Point2D.Double offset = new Point2D.Double(0.5, 0.5);

        transform.translate(offset.x, offset.y);
        return transform.transform(relativePt, null);
    }

    private static AffineTransform getFullTransform(ImageParameters imageParams, DisplayParameters displayParams,
        Dimension panelSize, AffineTransform linearTransform)
    {
        AffineTransform result = new AffineTransform();

        // Data is anchored based on control panel size
        // The placement takes into account the panel size but excludes for size
        // changes done from zooming/scaling
        Point2D anchorPt = getAnchorPointRelative(displayParams.getAnchorPoint());
        AffineTransform flipAndRotation = createRotationFlipMatrix(displayParams);
        // The anchor is flipped and rotated before placing it on the panel, so a top-left anchor
        // follows the displayed image corner.
        Point2D rotatedAnchorPt = flipAndRotation.transform(anchorPt, null);
        Point2D anchorAgainstPanel = mapToSize(panelSize.getSize(), rotatedAnchorPt);

        // Anchor point is relative to the image's top/left corner related to
        // the dimensions following scaling with aspect ratio. Pan offsets are
        // relative to the anchor point when it's the top left-corner of the
        // image
        Point2D anchorAgainstImage = mapToSize(new Dimension(imageParams.getWidth(), imageParams.getHeight()), anchorPt);
        double xPanOffset = anchorAgainstImage.getX() - displayParams.getPanX();
        double yPanOffset = anchorAgainstImage.getY() - displayParams.getPanY();

        // Anchor the top left corner of the image
        result.setToIdentity();
        // Order matters: panel translate, then linear transform, then image-space pan, so the pan
        // is scaled and rotated with the image.
        result.translate(anchorAgainstPanel.getX(), anchorAgainstPanel.getY());

        // Transform the top left corner of the image
        result.concatenate(linearTransform);

        // Adjust for pan offset
        result.translate(-xPanOffset, -yPanOffset);

        return result;
    }

}
