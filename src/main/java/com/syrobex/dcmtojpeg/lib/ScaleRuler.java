package com.syrobex.dcmtojpeg.lib;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.ColorModel;

/**
 * Draws a centimeter scale ruler over an image. To configure the ruler, use setter
 * methods before drawing. The margin between the ruler and the image border is a
 * configurable parameter. If calculations fail for some reason, the ruler will not be drawn.
 */
public class ScaleRuler {

    // A viewport length factor DEFAULT_VIEWPORT_LENGTH_FACTOR * x gives the length of the
    // viewport in parallel to axis x a scale ranges over.
    //
    private static final double DEFAULT_VIEWPORT_LENGTH_FACTOR = 0.6;

    // The length of a tick (defined as a factor of the longer side of the image to draw over)
    //
    private static final double TICK_LENGTH_VIEWPORT_FACTOR = 0.025;

    // Never draw ticks with a length smaller than MINIMUM_TICK_LENGTH pixels
    //
    private static final double MINIMUM_TICK_LENGTH = 2;

    // A ruler does not make any sense when the pixel per cm factor gets to low
    //
    private static final int MINIMUM_PIXELS_PER_CM = 4;

    /**
     * In COMPOSITE style, the color of each ruler pixel comes from the destination component size,
     * so the lines invert against the image underneath.
     */
    private static final Composite SBC = new Composite() {
        public CompositeContext createContext(final ColorModel srcColorModel,
                                              final ColorModel dstColorModel,
                                              final RenderingHints hints) {

           return new ScaleRulerThresholdCompositeContext(dstColorModel.getComponentSize(0));
        }
    };

    // Style to render the ruler in. Possible values: SHADOWED, SOLID_COLOR, COMPOSITE
    //
    private ScaleRulerRulerStyle mRulerStyle;

    // Color to use for the foreground color when drawing the scale ruler
    //
    private Color mRulerColor = Color.ORANGE;

    // The margin is the number of pixel from the image border the scale
    // will be drawn at. A margin of 0 will draw the ruler over the images borders.
    //
    private int mMargin = 10;

    // Defines what axis to draw (horizontal, vertical or both)
    //
    private ScaleRulerAxis mAxis = ScaleRulerAxis.BOTH;

    // Drawing of ruler (each axis!) takes place over a part of the image only
    private double mLengthFactor = DEFAULT_VIEWPORT_LENGTH_FACTOR;

    // If top or bottom side of the image should be used to draw the horizontal ruler over
    //
    private boolean mHorizontalRulerPositionToBottom = true;

    // If left or right side of the image should be used to draw the vertical ruler over
    //
    private boolean mVerticalRulerPositionToLeft = true;

    /**
     * Create a drawable ruler with the rendering style and margin sized provided
     *
     * @param rulerStyle the style of ruler to display
     * @param margin the margin to keep
     */
    public ScaleRuler(final ScaleRulerRulerStyle rulerStyle, final int margin) {
        mRulerStyle = rulerStyle;
        mMargin = margin;
    }

    /**
     * Create a drawable ruler
     *
     * @param rulerStyle a rules-drawing style
     * @param axis draw horizontal ruler, vertical ruler or both
     * @param rulerColor use this color as the foreground color for the ruler
     * @param lengthFactor factor between (0 and 1) defining the length of the
     *    ruler as a percentage of the length of the image
     */
    public ScaleRuler(final ScaleRulerRulerStyle rulerStyle,
                      final ScaleRulerAxis axis,
                      final Color rulerColor,
                      final double lengthFactor) {
        mRulerStyle = rulerStyle;
        mAxis = axis;
        mRulerColor = rulerColor;
        mLengthFactor = lengthFactor;
    }

    /**
     * Create a ruler with margin and color
     *
     * @param color color to draw with
     * @param margin image margin
     */
    public ScaleRuler(final Color color, final int margin) {
        mRulerStyle = ScaleRulerRulerStyle.SOLID_COLOR;
        mRulerColor = color;
        mMargin = margin;
    }

    /**
     * Set ruler foreground color
     *
     * @param color ruler foreground color
     */
    public void setColor(final Color color) {
        mRulerColor = color;
    }

    /**
     * Set margin to use to keep between ruler and image border
     *
     * @param margin margin to keep from image
     */
    public void setMargin(final int margin) {
        mMargin = margin;
    }

    /**
     * Set if horizontal ruler should be drawn at bottom or top of the image
     *
     * @param position if true, horizontal ruler is drawn at the bottom of the image
     */
    public void setHorizontalRulerPositionToBottom(final boolean position) {
        mHorizontalRulerPositionToBottom = position;
    }

    /**
     * Set if vertical ruler should be drawn at left or right side of the image
     *
     * @param position if true, vertical ruler is drawn at the left side of the image
     */
    public void setVerticalRulerPositionToLeft(final boolean position) {
        mVerticalRulerPositionToLeft = position;
    }

    /**
     * Draw the ruler on immediate drawing context
     *
     * @param graphics drawing context
     * @param bounds bounds in which ruler should be drawn
     * @param pixelSpacingX pixel spacing (x)
     * @param pixelSpacingY pixel spacing (y)
     */
    public void drawScales(final Graphics2D graphics,
                           final Rectangle bounds,
                           final double pixelSpacingX,
                           final double pixelSpacingY) {
        drawScales(graphics, bounds, pixelSpacingX, pixelSpacingY, 1.0);
    }

    /**
     * Draw the ruler on a drawing context
     *
     * @param graphics drawing context
     * @param bounds bounds in which ruler should be drawn
     * @param pixelSpacingX pixel spacing (x)
     * @param pixelSpacingY pixel spacing (y)
     * @param scale how much to scale the ruler by
     */
    public void drawScales(final Graphics2D graphics,
                           final Rectangle bounds,
                           final double pixelSpacingX,
                           final double pixelSpacingY,
                           final double scale) {
        int nrOfHorizontalTicks = getNumberOfTicks(bounds.width, pixelSpacingX);
        int nrOfVerticalTicks = getNumberOfTicks(bounds.height, pixelSpacingY);
        double tickLength = getLongTickLength(bounds.width, bounds.height);
        if (!validateRuler(pixelSpacingX, pixelSpacingY,
                            nrOfHorizontalTicks,
                            nrOfVerticalTicks,
                            tickLength)) {
            // Invalid scale: do not draw it
            //
            return;
        }

        // The scale (shapes) will first be drawn at (0,0) and then translated and rotated
        // to draw it in over the viewport.
        //
        Shape horizontalScale = createScale(nrOfHorizontalTicks,
                                            pixelSpacingX,
                                            tickLength);
        Shape verticalScale = createScale(nrOfVerticalTicks,
                                          pixelSpacingY,
                                          tickLength);

        // Positioning must come after createScale, because it centers the shape using the shape's
        // own bounds.
        horizontalScale = doHorizontalRulerPositioning(horizontalScale,
                                                       tickLength,
                                                       bounds,
                                                       mHorizontalRulerPositionToBottom);
        verticalScale = doVerticalRulerPositioning(verticalScale,
                                                   tickLength,
                                                   bounds,
                                                   mVerticalRulerPositionToLeft);
        // Now draw the ruler
        //
        Stroke oldStroke = graphics.getStroke();
        // The current line width is kept and multiplied by scale. A non-BasicStroke counts as
        // width 1, so scale 2 gives a 2-pixel line.
        float lineWidth = 1.0f;
        if (oldStroke instanceof BasicStroke) {
            lineWidth = ((BasicStroke) oldStroke).getLineWidth();
        }
        Stroke scaledStroke = new BasicStroke((float) (lineWidth * scale));
        graphics.setStroke(scaledStroke);

        // The black shadow is drawn first so the colored ruler, offset by one pixel, is painted
        // over it.
        if (mRulerStyle == ScaleRulerRulerStyle.SHADOWED) {
            graphics.setColor(Color.BLACK);
            if (drawHorizontalScale()) {
                graphics.draw(createShadow(horizontalScale));
            }

            if (drawVerticalScale()) {
                graphics.draw(createShadow(verticalScale));
            }
        }

        Composite oldComposite = graphics.getComposite();
        // COMPOSITE ignores mRulerColor. Only the composite is restored afterwards, so the color
        // set for other styles stays on the graphics context.
        if (mRulerStyle == ScaleRulerRulerStyle.COMPOSITE) {
            graphics.setComposite(SBC);
        } else {
            graphics.setColor(mRulerColor);
        }

        if (drawHorizontalScale()) {
            graphics.draw(horizontalScale);
        }

        if (drawVerticalScale()) {
            graphics.draw(verticalScale);
        }

        if (mRulerStyle == ScaleRulerRulerStyle.COMPOSITE) {
            graphics.setComposite(oldComposite);
        }

        // The caller's stroke is always restored, even though the color is not.
        graphics.setStroke(oldStroke);
    }

    /**
     * Return the bounding box of the ruler
     *
     * @param width width the ruler should be drawn within
     * @param height height the ruler should be drawn within
     * @param pixelSpacingX pixel spacing of image (x)
     * @param pixelSpacingY pixel spacing of image (y)
     * @return bounding box of the ruler
     */
    public Rectangle getBoundingBox(final int width,
                                    final int height,
                                    final double pixelSpacingX,
                                    final double pixelSpacingY) {

        int nrOfHorizontalTicks = getNumberOfTicks(width, pixelSpacingX);
        int nrOfVerticalTicks = getNumberOfTicks(height,
                                                         pixelSpacingY);
        double tickLength = getLongTickLength(width, height);
        if (!validateRuler(pixelSpacingX,
                            pixelSpacingY,
                            nrOfHorizontalTicks,
                            nrOfVerticalTicks,
                            tickLength)) {
            // Invalid scale: do not draw it
            //
            return new Rectangle(0, 0, 0, 0);
        }

        // The scale shapes are measured at (0,0), unpositioned
        //
        Shape horizontalScale = createScale(nrOfHorizontalTicks,
                                            pixelSpacingX,
                                            tickLength);
        Shape verticalScale = createScale(nrOfVerticalTicks,
                                          pixelSpacingY,
                                          tickLength);

        // The box is the union of the two unpositioned shapes at the origin, so it gives the
        // ruler's size, not where it is drawn on the image.
        Rectangle rulerBounds = new Rectangle(0, 0, 0, 0);
        if (drawHorizontalScale()) {
            rulerBounds.add(horizontalScale.getBounds());
        }

        if (drawVerticalScale()) {
            rulerBounds.add(verticalScale.getBounds());
        }

        return rulerBounds;
    }


    /**
     * Creates an x-axis scale of short ticks with a long tick every fifth tick, counted from the middle
     *
     * @param nrOfTicksX number of ticks to draw
     * @param pixelSpacingX pixel spacing of image (x)
     * @param longTickLength length of long ticks to draw
     */
    private static Shape createScale(final int nrOfTicksX,
                                     final double pixelSpacingX,
                                     final double longTickLength) {
        double halfLongTickLength = longTickLength / 2;
        GeneralPath scaleX = new GeneralPath();
        for (int i = 0; i < nrOfTicksX; i++) {
            // A tick is long when its distance from the middle index is a multiple of 5. With 11
            // ticks the middle is 5, so ticks 0, 5 and 10 are long. With 2 or fewer ticks every
            // tick is short.
            if ((nrOfTicksX > 2) && (((i - (nrOfTicksX / 2)) % 5) == 0))  {
                scaleX.moveTo(i, 0.0f);
            } else {
                scaleX.moveTo(i, (float) halfLongTickLength);
            }

            // Ticks end on the axis line at y = longTickLength, so long ticks start at 0 and short
            // ticks start at half that length.
            scaleX.lineTo(i, (float) longTickLength);
        }

        // Create the axis line
        //
        scaleX.moveTo(0.0f, (float) longTickLength);
        scaleX.lineTo(nrOfTicksX - 1, (float) longTickLength);

        AffineTransform scaling = new AffineTransform();
        // Ticks are laid out one unit apart and then stretched by pixels per cm, so there is one
        // tick per centimeter. A spacing of 0.5 mm gives 20 pixels between ticks.
        scaling.scale(pixelsPerCm(pixelSpacingX), 1.0);

        return scaling.createTransformedShape(scaleX);
    }

    /**
     * Creates a shadowed version of the ruler (using the input shape)
     *
     * @param scaleShape ruler shape to create a shadow image of
     */
    private Shape createShadow(final Shape scaleShape) {
        // The shadow is the scale moved one pixel in both directions
        //
        AffineTransform translation = new AffineTransform();
        translation.translate(1, 1);

        return translation.createTransformedShape(scaleShape);
   }

    /**
     * Moves and flips the horizontal ruler to lie in the bounding box of the bounds specified.
     *
     * @param ruler ruler shape to position
     * @param rulerTickLength length of the ticks over the ruler
     * @param bounds bounds to position ruler in
     * @param positionBottom position ruler at the bottom
     */
    private Shape doHorizontalRulerPositioning(final Shape ruler,
                                               final double rulerTickLength,
                                               final Rectangle bounds,
                                               final boolean positionBottom) {
        // Translate (and flip when at the top) the horizontal ruler over the viewport.
        Rectangle rulerBounds = ruler.getBounds();
        double x = bounds.getX()
                  + (bounds.getWidth() - rulerBounds.getWidth()) / 2;
        double y;
        if (positionBottom) {
            // At the bottom the axis line sits mMargin pixels above the lower edge. The extra 1
            // keeps a line of width 1 inside the last pixel row.
            y = bounds.getY() + bounds.getHeight()
                       - rulerTickLength
                       - mMargin
                       - 1;
        } else {
            y = bounds.getY() + rulerTickLength + mMargin;
        }
        AffineTransform horizontal = new AffineTransform();
        horizontal.translate(x, y);
        if (!positionBottom) {
            // At the top the ticks are mirrored so they point down into the image, away from the
            // edge.
            horizontal.scale(1, -1);
        }

        return horizontal.createTransformedShape(ruler);
    }

    /**
     * Moves and flips the vertical ruler to lie in the bounding box of the bounds specified.
     *
     * @param ruler ruler to draw
     * @param rulerTickLength length of ticks over the ruler
     * @param bounds bounds to position ruler in
     * @param positionLeft position ruler left
     */
    private Shape doVerticalRulerPositioning(final Shape ruler,
                                             final double rulerTickLength,
                                             final Rectangle bounds,
                                             final boolean positionLeft) {

        // Rotate (and mirror) and translate the vertical ruler over the viewport.
        // Note we have to translate the moved vertical ruler, in order to center it.
        //
        Rectangle rulerBounds = ruler.getBounds();
        double x;
        // The shape's width is used because, after the quarter turn, its length runs along y.
        double y = bounds.getY()
                 + (bounds.getHeight() - rulerBounds.getWidth()) / 2;
        if (positionLeft) {
            x = bounds.getX() + mMargin + rulerTickLength;
        } else {
            x = bounds.getX() + bounds.getWidth() - rulerTickLength - mMargin - 1;
        }
        AffineTransform vertical = new AffineTransform();
        vertical.translate(x, y);
        // The quarter turn maps x to y and y to -x, so the ticks grow leftward from x. That puts a
        // left-hand ruler mMargin pixels in from the left edge.
        vertical.rotate(Math.PI / 2);
        if (!positionLeft) {
            vertical.scale(1, -1);
        }

        return vertical.createTransformedShape(ruler);
    }

    /**
     * Do not draw scale for 0 or 1 ticks...
     * Also illegal are negative spacings,
     * or ranges that are too small
     */
    private boolean validateRuler(final double pixelSpacingX,
                                  final double pixelSpacingY,
                                  final int nrOfTicksX,
                                  final int nrOfTicksY,
                                  final double tickLength) {
        // An axis that is not drawn does not need to pass its own tick and density checks. The
        // tick-length check always applies.
        if (!drawHorizontalScale()
                || ((nrOfTicksX >= 2)
                   && (pixelsPerCm(pixelSpacingX) >= MINIMUM_PIXELS_PER_CM))) {
            if (!drawVerticalScale()
                    || ((nrOfTicksY >= 2)
                       && (pixelsPerCm(pixelSpacingY) >= MINIMUM_PIXELS_PER_CM))) {
                if (tickLength >= MINIMUM_TICK_LENGTH) {
                        return true;
                    }
            }
        }

        return false;
    }

    /**
     * Calculate the number of ticks to draw
     *
     * @param imageLength length of image (x or y)
     * @param pixelSpacing pixel spacing (x or y)
     */
    private int getNumberOfTicks(final int imageLength, final double pixelSpacing) {

        // Above two ticks, returns an uneven number
        //
        int nrOfTicksX = (int) Math.floor(lengthInCm(imageLength * mLengthFactor, pixelSpacing));
        // Counts of 2 or fewer get one extra tick so there are at least 2 ticks when possible.
        // Larger even counts are made odd so a middle tick exists: 14 becomes 15.
        if (nrOfTicksX <= 2) {
            nrOfTicksX += 1;
        } else {
            if (nrOfTicksX % 2 == 0) {
                nrOfTicksX += 1;
            }
        }

        return nrOfTicksX;
    }

    /**
     * Calculate the long tick length
     *
     * @param imageWidth width of the image
     * @param imageHeight height of the image
     */
    private double getLongTickLength(final int imageWidth, final int imageHeight) {

        // Tick length must be big enough to be a good looking
        // line, even when drawn over a large image.
        // We use the nr of pixels of the
        // longest side of the image to determine the longtick length
        //
        double tickLength = (imageHeight > imageWidth) ? imageHeight : imageWidth;
        tickLength *= TICK_LENGTH_VIEWPORT_FACTOR;

        return tickLength;
    }

    /**
     * Is vertical ruler to be drawn?
     *
     * @return true if the vertical ruler is to be drawn
     */
    private boolean drawVerticalScale() {
        return (mAxis == ScaleRulerAxis.VERTICAL) || (mAxis == ScaleRulerAxis.BOTH);
    }

    /**
     * Is horizontal ruler to be drawn?
     *
     * @return true if the horizontal ruler is to be drawn
     */
    private boolean drawHorizontalScale() {
        return (mAxis == ScaleRulerAxis.HORIZONTAL) || (mAxis == ScaleRulerAxis.BOTH);
    }

    /**
     * Calculate the length of a shape in centimeters
     *
     * @param lengthInPixels length of the image in pixels
     * @param pixelSpacing pixel spacing of the image
     * @return length in (centimeters)
     */
    private static double lengthInCm(final double lengthInPixels,
                              final double pixelSpacing) {
        // Pixel spacing is in millimeters, so dividing by 10 gives centimeters per pixel.
        return lengthInPixels * (pixelSpacing / 10);
    }

    /**
     * Calculate pixels per centimeter
     *
     * @param pixelSpacing pixel spacing of the image
     * @return pixels per centimeter
     */
    private static double pixelsPerCm(final double pixelSpacing) {
        // A zero spacing gives infinity here. A negative spacing fails the MINIMUM_PIXELS_PER_CM
        // check in validateRuler.
        return 10 / pixelSpacing;
    }
}
