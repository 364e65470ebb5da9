package com.syrobex.lib.rendering.renderableobject;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.tools.Sequences;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Representation of a Text object that can be used to define text labels in the SliceRenderer (e.g. MImage) and GUI
 * objects.
 *
 */

public class RenderableText extends RenderableObject {
    /** Point2D representing the location of the text on the slice */
    private final Point2D mPosition;
    /**
     * If true, mPosition is in slice coordinates, otherwise it is in image display
     * coordinates, with the point (0,0) representing the upper left corner of the image and
     * (1,1) representing the lower right corner of the image.
     */
    private final boolean mIsSliceCoordinates;
    /** The text in the text object. Multiple lines are stored in an array */
    private final String[] mText;
    /** The font size of this text, relative to the size of the slice being rendered, if any. */
    private final Double mRelativeFontHeight;
    /** The color in which the text is drawn. */
    private Color mColor;
    /** The bounding rectangle of the last draw command */
    private Rectangle mLastDrawnBoundingBox = null;

    /**
     * Creates a RenderableText with text as passed in.
     *
     * @param text
     * @param isSliceCoordinates iff true, position is in slice coordinates, otherwise it
     * is in image display coordinates.
     */
    public RenderableText(Point2D position, boolean isSliceCoordinates,
                                                            String[] text) {
        // A null relativeFontHeight leaves the font size unset.
        this(position, isSliceCoordinates, text, null);
    }

    /**
     * Creates a RenderableText with text as passed in.
     *
     * @param position
     * @param text   a string representing the text in the object. Any newline ('\n' or '\r\n') will be translated to a
     * new line in the final object
     */
    public RenderableText(Point2D position, boolean isSliceCoordinates,
                          String text) {
        // splitText throws on a null string.
        this(position, isSliceCoordinates, splitText(text));
    }

    /**
     * Creates a RenderableText with text as passed in.
     *
     * @param position
     * @param text   a string representing the text in the object. Any newline ('\n' or '\r\n') will be translated to a
     * new line in the final object
     */
    public RenderableText(Point2D position, boolean isSliceCoordinates,
                          String text, Double relativeFontHeight) {
        this(position, isSliceCoordinates, splitText(text), relativeFontHeight);
    }

    /**
     * Creates a RenderableText with the given parameters.
     *
     * @param position
     * @param text
     * @param relativeFontHeight
     */
    private RenderableText(Point2D position, boolean isSliceCoordinates,
                                        String[] text, Double relativeFontHeight) {
        // The position is cloned and the array copied, so callers cannot mutate this object's
        // state through their arguments. The line strings themselves are shared.
        mPosition = (Point2D)position.clone();
        mIsSliceCoordinates = isSliceCoordinates;
        mText = new String[text.length];
        System.arraycopy(text, 0, mText, 0, text.length);
        mRelativeFontHeight = relativeFontHeight;
    }

    /**
     * Sets the color in which to draw the text. If the color is set to null, the default Graphics2D color will be used.
     * By default this object's color is null.
     */
    public void setColor(Color color) {
        mColor = color;
    }

    //documentation in superclass
    public RenderableObject replicate() {
        // Returning this relies on the contract that a replica may be the same object. The color
        // and last bounding box can still change.
        return this;
    }

    //inherit javadoc
    public boolean isApproximatelyEqual(RenderableObject renderableObject,
                                        double errorMargin) {
        if (!(renderableObject instanceof RenderableText)) {
            return false;
        }
        RenderableText renderableText = (RenderableText)renderableObject;
        boolean equalObjects =
                isApproximatelyEqual(mPosition, renderableText.mPosition,
                                     errorMargin) &&
                (mIsSliceCoordinates == renderableText.mIsSliceCoordinates) &&
                (mText.length == renderableText.mText.length);
        if (!equalObjects) {
            return false;
        }
        for (int index = 0; index < mText.length; index++) {
            // A null line is handled on this side only; when this line is non-null and the other
            // is null, trim throws.
            if (mText[index] == null) {
                if (renderableText.mText[index] != null) {
                    return false;
                }
            } else if (!(mText[index].trim().equals(
                    renderableText.mText[index].trim()))) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder("RenderableText(");
        buffer.append(mPosition);
        buffer.append(", isSliceCoordinates = " + mIsSliceCoordinates + ", ");

        if (mText == null || mText.length == 0) {
            buffer.append("\"\"");
        } else {
            for (int index = 0; index < mText.length; index++) {
                buffer.append("\"");
                buffer.append(mText[index]);
                buffer.append("\"");
                if (index < mText.length - 1) {
                    buffer.append(", ");
                }
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    /* Determine if the text (which might be multi-line) is blank. */
    private static boolean isTextBlank(String text) {
        if (StringCheck.isStringBlank(text)) {
            return true;
        }
        // This split is reached only when the whole text is not blank by StringCheck's rule, so
        // each line is then tested on its own.
        String[] lines = splitText(text);
        for (String line : lines) {
            if (!StringCheck.isStringBlank(line)) {
                return false;
            }
        }
        return true;
    }

    /* Split text into its different lines. */
    private static String[] splitText(String text) {
        // Any of "\n", "\r\n", "\n\r" or a lone "\r" ends a line. String.split drops trailing
        // empty lines, so "a\n\n" gives ["a"].
        return text.split("\n\r?|\r\n?");
    }

    /** Draws TL corner of the text at the location represented by this object. */
    public void draw(Graphics2D g2d, SliceToScreenConverter converter) {
        draw(g2d, converter, false);

    }

    /** Draws this object using a black shadow behind the text. */
    public void drawWithShadow(Graphics2D g2d,
                               SliceToScreenConverter converter) {
        draw(g2d, converter, true);
    }

    /** Draws this object with or without a bold shadow. */
    public void draw(Graphics2D g2d, SliceToScreenConverter converter,
                     boolean shadow) {
        Font oldFont = g2d.getFont();
        Color oldColor = g2d.getColor();
        if (mColor != null) {
            g2d.setColor(mColor);
        }
        Point2D location = getCurrentLocation(converter);
        // The line spacing comes from the font's maximum character height, not from each line's
        // actual height, so it matches computeTextBoundingBox.
        double maxCharHeight =
            oldFont.getMaxCharBounds(g2d.getFontRenderContext()).getHeight();
        for (int index = 0; index < mText.length; index++) {
            drawText(mText[index], g2d, location, shadow);
            double x = location.getX();
            double y = location.getY() + maxCharHeight;
            // The location is a fresh point from getCurrentLocation, so moving it does not change
            // mPosition.
            location.setLocation(x, y);
        }
        // Only the color is restored; the font is never changed, so oldFont is used only for its
        // metrics.
        g2d.setColor(oldColor);
        // This cache is what isOverOutline reads, so hit testing only works after at least one
        // draw.
        mLastDrawnBoundingBox = this.getBoundingBox(g2d, converter);
    }

    private static TextLayout createTextLayout(Graphics2D graphics2D,
                                               String text) {
        //TextLayout cannot handle strings with length 0
        if (text.length() == 0) {
            // An empty line is drawn as a single space, so blank lines still take up a row.
            text = " ";
        }
        Font font = graphics2D.getFont();
        FontRenderContext fontRenderContext =
            graphics2D.getFontRenderContext();
        return new TextLayout(text, font, fontRenderContext);
    }

    /**
     * Draws a string at a given location on Graphics2D with or without a bold shadow drawn behind it.
     *
     * @param g2d
     * @param location - coordinate in g2d
     * @param shadow
     */
    public static void drawText(String string, Graphics2D g2d,
                                Point2D location,
                                boolean shadow) {
        TextLayout layout = createTextLayout(g2d, string);

        float x = (float)location.getX();
        float y = (float)location.getY();

        if (shadow) {
            Color oldColor = g2d.getColor();
            g2d.setColor(Color.BLACK);
            // The black copy is drawn one pixel right and one pixel right-and-down before the main
            // text, so the shadow sits behind it.
            layout.draw(g2d, x + 1.0f, y + 1.0f);
            layout.draw(g2d, x + 1.0f, y);
            g2d.setColor(oldColor);
        }
        layout.draw(g2d, x, y);
    }

    /**This can be selected via clicking on it*/
    public boolean mayBeSelected() {
        return true;
    }

    //documentation inherited from RenderableObject
    public boolean isOverOutline(final SliceToScreenConverter
                                         sliceToScreenConverter,
                                 Point2D point, double errorMargin) {
        if (mLastDrawnBoundingBox == null) {
            return false;
        }
        // The error margin is ignored here; a hit means lying inside the last drawn box.
        return mLastDrawnBoundingBox.contains(point);
    }

    /**
     * Since TextAnnotation's font does not have the same size as the rendered text, the final bounding box is
     * generated by merging several TextLayout objects.
     */
    public Rectangle getBoundingBox(Graphics2D g2d,
                                    SliceToScreenConverter sliceToScreenConverter) {
        Rectangle2D textBoundingBox =
            computeTextBoundingBox(g2d, getCurrentLocation(sliceToScreenConverter), mText);
        // Casting to int truncates each value toward zero, so fractional edges are cut off, not
        // rounded.
        return new Rectangle((int)textBoundingBox.getX(),
                             (int)textBoundingBox.getY(),
                             (int)textBoundingBox.getWidth(),
                             (int)textBoundingBox.getHeight());
    }

    /**
     * For the given string, font, g2d and location, computes the bounding box of the whole string (all lines included).
     */
    public static Rectangle2D computeTextBoundingBox(Graphics2D graphics2D,
                                                     Point2D location,
                                                     String[] text) {
        Font font = graphics2D.getFont();
        FontRenderContext fontRenderContext =
            graphics2D.getFontRenderContext();
        double textLineHeight =
            font.getMaxCharBounds(fontRenderContext).getHeight();

        //We first start with any character to initialize the bounding box
        Rectangle2D cumulatedBoundingBox = getTextLayoutBounds(font,
                                                          fontRenderContext,
                                                          0, location, "(");

        for (int index = 0; index < text.length; index++) {
            //Compute position of current location based on the number of computed newlines
            String line = text[index];
            //TextLayout cannot handle strings with length 0
            if (line.length() == 0) {
                line = " ";
            }

            cumulatedBoundingBox
                    .add(getTextLayoutBounds(font, fontRenderContext,
                                             textLineHeight * index, location,
                                             line));
        }

        return cumulatedBoundingBox;
    }

    /**
     * Returns the bounding box of a TextLayout located at [location.X, location.Y + yOffset]
     *
     * @param yOffset allows determination of new position from previous newlines
     */
    private static Rectangle2D getTextLayoutBounds(Font font,
                                                  FontRenderContext fontRenderContext,
                                                  double yOffset,
                                                  Point2D location,
                                                  String string) {
        TextLayout textLayout =
            new TextLayout(string, font, fontRenderContext);
        return getTextLayoutBounds(location.getX(),
                                   location.getY() + yOffset,
                                   textLayout);
    }

    /**
     * Returns a Rectangle2D representing the bounding rectangle for a particular TextLayout located at point [x, y] in
     * a Graphics2D environment.
     * <p/>
     * TextLayout.getBounds() does not take into account the fact that the last characters rendered can be
     * "invisible", if they are just whitespaces. The expected bounding box rectangle should hold the last whitespace
     * characters also. Therefore, we add the size of those "invisible" characters to the resulting rectangle.
     *
     * @param x
     * @param y
     * @param textLayout
     * @return the bounding rectangle of the text layout
     */
    private static Rectangle2D getTextLayoutBounds(double x,
                                                  double y,
                                                  TextLayout textLayout) {
        Rectangle2D bounds = textLayout.getBounds();
        // Bounds are relative to the baseline origin, so they are shifted by the location. The
        // width is widened by the trailing whitespace advance.
        bounds.setRect(bounds.getX() + x,
                       bounds.getY() + y,
                       bounds.getWidth() + (textLayout.getAdvance() -
                                            textLayout.getVisibleAdvance()),
                       bounds.getHeight());
        return bounds;
    }

    /**
     * If isSliceCoordinates is true, then this object's position is in slice coordinates and we simply return
     * mPosition converted to screen coordinates. Otherwise this object's position is in image display coordinates
     * and we return it scaled by the panel size.
     */
    private Point2D getCurrentLocation(
                                   SliceToScreenConverter sliceToScreenConverter) {
        if (mIsSliceCoordinates) {
            return sliceToScreenConverter.convertSliceToScreenPoint(mPosition);
        } else {
            Dimension panelSize = sliceToScreenConverter.getPanelSize();
            // Display coordinates run from 0 to 1 across the panel. For example, (0.5, 0.25) on an
            // 800x600 panel gives (400, 150).
            return new Point2D.Double(mPosition.getX()* panelSize.getWidth(),
                                      mPosition.getY() * panelSize.getHeight());
        }
    }

    private String getAnnotationUnits() {
        if (mIsSliceCoordinates) {
            // These strings must match the units that readFromDicom accepts.
            return "PIXEL";
        } else {
            return "DISPLAY";
        }
    }

    //documentation inherited from RenderableObject
    public boolean isDicomTextObject() {
        return true;
    }

    public Double getRelativeFontHeight() {
        return mRelativeFontHeight;
    }

    //documentation inherited from RenderableObject
    public void writeToDicom(DicomObject dicomObject,
                             int overlayIndex,
                             int textObjectIndex) throws DicomException {
        Sequences sequences = new Sequences(dicomObject);

        // Write text object to DICOM object
        sequences.set(1381, overlayIndex, 1387,
                      textObjectIndex,
                      1384, getAnnotationUnits());
        sequences.set(1381, overlayIndex, 1387,
                      textObjectIndex,
                      1386, getText());

        // Only slice positions are shifted to the corner convention; display positions are written
        // as they are.
        Point2D point = mPosition;
        if (mIsSliceCoordinates) {
            point = RenderingUtils.convertCentreToCornerPoint(mPosition);
        }

        // The anchor X and Y take value slots 0 and 1 of a single element.
        sequences.set(1381, overlayIndex, 1387,
                      textObjectIndex,
                      1391, new Double(
                      point.getX()), 0);
        sequences.set(1381, overlayIndex, 1387,
                      textObjectIndex, 1391,
                      new Double(point.getY()), 1);
        sequences.set(1381, overlayIndex, 1387,
                      textObjectIndex,
                      1392, "N");
    }

    /**
     * Throws a DICOM exception containing the given message.
     *
     * @param dicomObject The object to which the exception will apply.
     * @param message The message to be sent with the exception.
     * @exception DicomException The newly created exception.
     */
    private static void throwDicomException(DicomObject dicomObject, String message) throws DicomException {
        throw new DicomException(message + " in DICOM UID = " + dicomObject.getS(63));
    }

    /**
     * Creates a RenderableTextObject from a DICOM object.
     *
     * @param dicomObject The Dicom object to process.
     * @param overlayIndex The index of the overlay.
     * @param renderableTextObjectIndex The index of the item within the overlay.
     * @return The new RenderableTextObject.
     * @exception DicomException If unable to grab information from the item at the index.
     */
    public static RenderableText readFromDicom(DicomObject dicomObject, int overlayIndex, int renderableTextObjectIndex)
    throws DicomException {
        Sequences sequences = new Sequences(dicomObject);
        // Only a size of exactly 0 is rejected here. A -1 result, which appendToDicom treats as
        // empty, passes, and the text read that follows decides what happens.
        if (sequences.getSize(1381, overlayIndex, 1387) == 0) {
            throwDicomException(dicomObject, "Did not find text object sequence");
        }

        String text = sequences.getS(1381, overlayIndex, 1387, renderableTextObjectIndex,
                1386);

        // Blank or whitespace-only text yields null, not an object, so callers must handle a null
        // result.
        if (isTextBlank(text)) {
            return null;
        }

        boolean sliceCoordinates = false;
        Point2D point2D;
        try {
            point2D = getTextObjectPoint(dicomObject, overlayIndex, renderableTextObjectIndex,
                1391);
            String units = getTextObjectAnnotationUnits(dicomObject, overlayIndex,
                renderableTextObjectIndex, 1384);

            //If no AnchorPoint is specified, get the value of BoundingBoxTLHC
            if (point2D == null) {
                DebugUtilities.printDebug("RenderableText: No AnchorPoint found, resorting to BoundingBoxTLHC");
                point2D = getTextObjectPoint(dicomObject, overlayIndex, renderableTextObjectIndex,
                    1389);
                // The units are re-read together with the fallback point, so the point and its
                // units always come from the same element pair.
                units = getTextObjectAnnotationUnits(dicomObject, overlayIndex, renderableTextObjectIndex,
                    1383);
            }
            //If there are no coordinates for the anchor point, throw exception
            if (point2D == null) {
                // throwDicomException always throws, so point2D is non-null below.
                throwDicomException(dicomObject, "Found no AnchorPoint or BoundingBoxTLHC for text object");
            }

            if ("PIXEL".equals(units)) {
                sliceCoordinates = true;
            } else if ("DISPLAY".equals(units)) {
                sliceCoordinates = false;
            } else {
                //If none of the units match, the object cannot be identified and an exception is thrown.
                throwDicomException(dicomObject, "Cannot handle graphic annotation with units of " + units);
            }
            if (sliceCoordinates) {
                point2D = RenderingUtils.convertCornerToCentrePoint(point2D);
            }
        } catch(DicomException dicomException) {
            // The DicomExceptions raised above are rethrown as they are; otherwise the general
            // handler would replace their messages.
            throw dicomException;
        } catch (Exception e) {
            DicomException dicomException =
                new DicomException("Error reading anchor point coordinates from text object");
            dicomException.setStackTrace(e.getStackTrace());
            throw dicomException;
        }
        // The original string is split again by the public constructor, so the stored lines follow
        // splitText.
        return new RenderableText(point2D, sliceCoordinates, text);
    }

    /**
     * Returns whether the position is in slice coordinates or in image display coordinates.
     *
     * @return boolean indicates whether the position is in slice coordinates
     */
    public boolean isSliceCoordinates() {
        return mIsSliceCoordinates;
    }

    /**
     * Returns the position of this object, in slice coordinates or display coordinates depending on the value of
     * {@link #isSliceCoordinates()}.
     *
     * @return Point2D defining the given point.
     */
    public Point2D getPosition() {
        // The internal point is returned without a copy, so callers can move this object.
        return mPosition;
    }

    /**
     * Returns the multi-line text in the object as an array of strings representing each line. The final null line at
     * the end of the text is not included in the array returned.
     *
     * @return an array of strings with, in each cell, a line of text from this object
     */
    public String[] getTextArray() {
        // The internal array is returned without a copy.
        return mText;
    }

    /**
     * Returns the text as a string of whole lines of text delimited by '\n'.
     *
     * @return a string with all lines of text inside.
     */
    public String getText() {
        // Lines are rejoined with "\n" alone, so "\r\n" text read from DICOM is written back with
        // "\n".
        return StringJoin.arrayJoin(mText, "\n");
    }

    /**
     * Gets the point-value stored at the given tag from a text object in the dicom object.
     * @param dicomObject
     * @param overlayIndex
     * @param renderableTextObjectIndex
     * @param tag
     * @return the point, or null if either coordinate is missing
     */
    private static Point2D getTextObjectPoint(DicomObject dicomObject,
                                              int overlayIndex,
                                              int renderableTextObjectIndex,
                                              int tag)
    throws DicomException {
        Sequences sequences = new Sequences(dicomObject);
        // A value of any type other than Float throws a ClassCastException, which readFromDicom
        // wraps as a DicomException.
        Float x = (Float) sequences.get(1381, overlayIndex,
                                                1387,
                                                renderableTextObjectIndex,
                                                tag, 0);
        Float y = (Float) sequences.get(1381, overlayIndex,
                                                1387,
                                                renderableTextObjectIndex,
                                                tag, 1);
        if (x != null && y != null) {
            return new Point2D.Float(x.floatValue(), y.floatValue());
        } else {
            return null;
        }
    }

    /**
     * Gets the units for a text object at the given tag.
     * @param dicomObject
     * @param overlayIndex
     * @param renderableTextObjectIndex
     * @param tag
     * @return the annotation units
     */
    private static String getTextObjectAnnotationUnits(DicomObject dicomObject,
                                                       int overlayIndex,
                                                       int renderableTextObjectIndex,
                                                       int tag)
    throws DicomException{
        Sequences sequences = new Sequences(dicomObject);
        return sequences.getS(1381, overlayIndex,
                              1387,
                              renderableTextObjectIndex, tag);
    }
}
