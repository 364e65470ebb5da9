/*
 * Masks the image outside the display shutter with a constant fill grey, unless the display state
 * disables shutters. The polygonal, circular and rectangular shutters are intersected into one
 * visible shape. That shape is drawn into a grey alpha mask, which is rebuilt only when the image
 * id, the enabled flag or the undersampling factor changes. The fill image is rebuilt on every
 * call. Both images are composited with the current image, so only the inside of the shape shows
 * the image.
 */
package com.syrobex.lib.rendering.jai;

import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImageRenderParameters;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.media.jai.operator.CompositeDescriptor;
import javax.media.jai.operator.ConstantDescriptor;

public class DisplayShutterImageRenderingStep extends RenderingStep {

    /**
     * Display-state key; its value must be a Boolean, and when it is absent the shutter counts as
     * enabled.
     */
    public static final String DISPLAY_SHUTTER_ENABLED_KEY = "DisplayShutterEnabledKey";

    private PlanarImage mMaskColourChannel;

    private PlanarImage mMaskAlphaChannel;

    private ImageId mLastImageId;

    private boolean mLastShutterEnabled = false;

    /**
     * -1 makes the first call register a change for any factor other than -1.
     */
    private int mLastActualUndersamplingFactor = -1;

    @Override
    public PlanarImage createImage(PlanarImage currentImage, ImageRenderParameters renderParameters) {
        // Evaluated before the tracked fields are overwritten, as in the overlay step.
        boolean hasChanged = testForModification(renderParameters);
        DisplayShutter shutter = renderParameters.getDisplayShutter();
        mLastImageId = renderParameters.getImageId();
        mLastShutterEnabled = isDisplayShutterEnabled(renderParameters);
        mLastActualUndersamplingFactor = renderParameters.getActualUndersamplingFactor();

        if (!mLastShutterEnabled) {
            return currentImage;
        }

        if (shutter == null || shutter.getShutterShapes().size() <= 0) {
            return currentImage;
        }

        Dimension imageSize = currentImage.getBounds().getSize();

        // A shutter whose shape changes while the image id, enabled flag and factor stay the same
        // keeps the old mask.
        if (hasChanged) {
            Shape shape = createShape(shutter, renderParameters.getImageParameters());
            createMaskAlphaChannel(shape, imageSize, mLastActualUndersamplingFactor);
        }

        // Null when no shutter produced a shape, so nothing is masked.
        if (mMaskAlphaChannel == null) {
            return currentImage;
        }

        // Integer division keeps the high byte: 65535 gives 255, 32768 gives 128 and 255 gives 0.
        int fillValue = getFillValue(shutter);
        createMaskColourChannel(fillValue, imageSize);

        // The result is mask colour times mask alpha plus image times the rest; white alpha
        // outside the shape shows the fill, and black alpha inside shows the image.
        return CompositeDescriptor.create(mMaskColourChannel, currentImage, mMaskAlphaChannel, null, Boolean.FALSE,
                CompositeDescriptor.NO_DESTINATION_ALPHA, null);
    }

    @Override
    public boolean testForModification(ImageRenderParameters renderParameters) {
        return !isSameImageId(mLastImageId, renderParameters.getImageId())
                || mLastShutterEnabled != isDisplayShutterEnabled(renderParameters)
                || mLastActualUndersamplingFactor != renderParameters.getActualUndersamplingFactor();
    }

    private boolean isDisplayShutterEnabled(ImageRenderParameters renderParameters) {
        Object enabled = renderParameters.getDisplayState(DISPLAY_SHUTTER_ENABLED_KEY);

        if (enabled != null) {
            return ((Boolean) enabled).booleanValue();
        }

        return true;
    }

    @Override
    public void release() {
        super.release();

        if (mMaskAlphaChannel != null) {
            mMaskAlphaChannel.dispose();
        }

        if (mMaskColourChannel != null) {
            mMaskColourChannel.dispose();
        }

        mMaskAlphaChannel = null;
        mMaskColourChannel = null;
        mLastImageId = null;
    }

    private int getFillValue(DisplayShutter shutter) {
        Integer fillValue = shutter.getPresentationValue();
        if (fillValue == null) {
            return 0;
        }
        // Presentation values are scaled from a 16-bit range to a byte.
        return (fillValue.intValue() / 256);
    }

    private void createMaskColourChannel(int fillValue, Dimension imageSize) {

        // A single value gives a one-band constant image the size of the current image.
        Byte[] fillValues = new Byte[1];
        fillValues[0] = new Byte((byte) fillValue);
        if (mMaskColourChannel != null) {
            mMaskColourChannel.dispose();
        }
        mMaskColourChannel = ConstantDescriptor.create(new Float(imageSize.getWidth()),
                new Float(imageSize.getHeight()), fillValues, null);
    }

    private void createMaskAlphaChannel(Shape shape, Dimension imageSize, int undersamplingFactor) {

        if (mMaskAlphaChannel != null) {
            mMaskAlphaChannel.dispose();
            mMaskAlphaChannel = null;
        }

        if (shape == null) {
            return;
        }

        // The mask is the size of the current, possibly undersampled, image.
        BufferedImage alphaChannel = new BufferedImage((int) imageSize.getWidth(), (int) imageSize.getHeight(),
                BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = alphaChannel.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.setPaint(Color.BLACK);
        // Src composite writes black directly, so the mask is exactly 255 outside the shape and 0
        // inside, apart from any edge values that drawing may produce.
        graphics.setComposite(AlphaComposite.Src);

        graphics.clearRect(0, 0, alphaChannel.getWidth(), alphaChannel.getHeight());
        if (undersamplingFactor != 1) {
            // Shutter coordinates are in full-resolution pixels; with a factor of 2, vertex (100,
            // 50) is drawn at (50, 25).
            graphics.scale(1.0 / undersamplingFactor, 1.0 / undersamplingFactor);
        }
        graphics.fill(shape);
        mMaskAlphaChannel = PlanarImage.wrapRenderedImage(alphaChannel);
    }

    private Shape createShape(DisplayShutter shutter, ImageParameters imageParameters) {
        Area shape = null;

        List polygonVertices = shutter.getPolygonalShutterVertices();
        if (polygonVertices != null) {
            // Vertices need at least one whole row/column pair; an odd count leaves out the
            // polygon.
            if (polygonVertices.size() > 1 && polygonVertices.size() % 2 == 0) {
                Polygon polygon = new Polygon();
                for (Iterator iter = polygonVertices.iterator(); iter.hasNext();) {
                    // Vertices are stored as row/column pairs
                    int y = ((Integer) iter.next()).intValue() - 1;
                    polygon.addPoint(((Integer) iter.next()).intValue() - 1, y);
                }
                shape = new Area(polygon);
            }
        }

        Point p = shutter.getCircleCentre();
        if (p != null) {
            double diameter = 2 * shutter.getCircleRadius();
            // The height follows the pixel aspect ratio: radius 10 and ratio 1.5 give a 20 by 30
            // ellipse.
            double height = diameter * imageParameters.getImagePixelAspectRatio();
            Ellipse2D.Double ellipse = new Ellipse2D.Double(p.getX() - diameter / 2.0 - 1, p.getY() - height
                    / 2.0 - 1, diameter, height);
            if (shape == null) {
                shape = new Area(ellipse);
            } else {
                // Each further shutter narrows the visible area to the overlap with what came
                // before.
                shape.intersect(new Area(ellipse));
            }
        }

        Rectangle r = shutter.getRectangularShutter();
        if (r != null) {
            // A copy is moved, so the rectangle held by the shutter itself stays where it is.
            r = new Rectangle(r);
            r.setLocation((int) r.getX() - 1, (int) r.getY() - 1);
            // A rectangle covering the whole image is left out, because intersecting with it would
            // change nothing.
            if (!containsWholeImage(r, imageParameters)) {
                if (shape == null) {
                    shape = new Area(r);
                } else {
                    shape.intersect(new Area(r));
                }
            }
        }

        return shape;
    }

    private static boolean containsWholeImage(Rectangle r, ImageParameters imageParameters) {
        // For a 512 by 512 image, a rectangle at one-based (1, 1) with size 512 moves to (0, 0),
        // reaches max 512 >= 511 on both axes, and counts as whole.
        return r.getMinX() <= 0 && r.getMinY() <= 0 && r.getMaxX() >= (imageParameters.getWidth() - 1)
                && r.getMaxY() >= (imageParameters.getHeight() - 1);
    }
}
