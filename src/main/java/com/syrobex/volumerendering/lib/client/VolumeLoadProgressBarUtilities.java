/*
 * Draws a volume-load progress bar or a plain message onto a Graphics2D area of a given size,
 * first filling the whole area with black. The bar is 60% of the area's width and at most 32
 * pixels high, centred, and filled with a vertical gradient built from six HSB colours plus the
 * midpoints between neighbouring pairs. The text is drawn in white at the centre. If the full text
 * is wider than the bar's width share, the shorter form is drawn instead.
 */
package com.syrobex.volumerendering.lib.client;

import StringUtilities.StringCheck;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

public class VolumeLoadProgressBarUtilities {

    /**
     * Shared by the bar width and the limit above which the text falls back to its short form.
     */
    private static final double PROGRESS_BAR_WIDTH_PERCENTAGE = 0.6;

    /**
     * HSB hue, saturation and brightness values passed to Color.getHSBColor; the gradient uses
     * them as its end and stop colours.
     */
    private static Color color1 = decodeColor(.003940329f, -.7375322f, .17647058f);
    private static Color color2 = decodeColor(.005506739f, -.46764207f, .109803915f);
    private static Color color3 = decodeColor(.0042127445f, -.18595415f, .04705882f);
    private static Color color4 = decodeColor(.0047626942f, .02094239f, .0039215684f);
    private static Color color5 = decodeColor(.0047626942f, -.15147138f, .1607843f);
    private static Color color6 = decodeColor(.010665476f, -.27317524f, .25098038f);

    //utility to return width and height(ascent) of string in a suitable Dimension instance.
    private static Dimension computeStringBounds(Graphics2D g2d, final String s) {
        // Blank text measures as zero size, so it is drawn at the exact centre.
        if (StringCheck.isStringBlank(s)) {
            return new Dimension(0,0);
        }
        Font font = g2d.getFont();
        FontRenderContext renderContext = g2d.getFontRenderContext();
        double ascent = font.getMaxCharBounds(renderContext).getHeight(); 
        TextLayout tl = new TextLayout(s, font,renderContext);
        Rectangle2D rect = tl.getPixelBounds(renderContext, 0, 0);
        // Width adds the pixel bounds' x offset to their width; height is the font's tallest
        // character box, not the text's own height.
        return new Dimension((int)(rect.getWidth()+rect.getX()),(int)(ascent));
    }

    public static Paint decodeShapeGradient(Shape shape) {
        Rectangle2D rectBounds = shape.getBounds2D();
        float baseX = (float)rectBounds.getX();
        float baseY = (float)rectBounds.getY();
        float width = (float)rectBounds.getWidth();
        float height = (float)rectBounds.getHeight();
        // The gradient runs from the top centre to the bottom centre of the shape's bounds, so
        // colour changes only vertically. Its 11 fractions match the 11 colours in order.
        return decodeGradient(0.5f * width
              + baseX, 0.0f * height
              + baseY, 0.5f * width
              + baseX, 1.0f * height
              + baseY, new float[] {
                                    0.038709678f, 0.061290324f, 0.08387097f,
                                    0.27258065f, 0.46129033f, 0.4903226f, 0.5193548f, 0.71774197f, 0.91612905f,
                                    0.92419356f, 0.93225807f
                                }, new Color[] {
                                                color1, decodeColor(color1, color2, 0.5f), color2,
                                                decodeColor(color2, color3, 0.5f), color3, decodeColor(color3, color4,
                                                                                                       0.5f), color4,
                                                decodeColor(color4, color5, 0.5f), color5,
                                                decodeColor(color5, color6, 0.5f), color6
                                            });
    }

    private static LinearGradientPaint decodeGradient(float x1, float y1, float x2, float y2, float afloat[],
                                                      Color acolor[]) {
        // LinearGradientPaint rejects equal start and end points, which a zero-height shape
        // produces, so the end is moved down slightly.
        if (x1 == x2 && y1 == y2) {
            y2 += .00001f;
        }

        return new LinearGradientPaint(x1, y1, x2, y2, afloat, acolor);
    }

    private static Color decodeColor(Color color1, Color color2, float f) {
        int i = deriveARGB(color1, color2, f);
        return new Color(i);
    }

    private static int deriveARGB(Color color1, Color color2, float f) {
        // Each channel moves fraction f of the way to the second colour, rounding by adding 0.5:
        // red 100 to 200 at f = 0.5 gives 100 + (int)(50.5) = 150.
        int j = color1.getRed() + (int)(f * (color2.getRed() - color1.getRed()) + .5f);
        int k = color1.getGreen() + (int)(f * (color2.getGreen() - color1.getGreen()) + .5f);
        int l = color1.getBlue() + (int)(f * (color2.getBlue() - color1.getBlue()) + .5f);
        int i1 = color1.getAlpha() + (int)(f * (color2.getAlpha() - color1.getAlpha()) + .5f);
        // Packs alpha, red, green and blue into one int, masking each channel to 8 bits.
        return (i1 & 0xff) << 24 | (j & 0xff) << 16 | (k & 0xff) << 8 | l & 0xff;
    }

    private static Color decodeColor(float f, float f1, float f2) {
        return Color.getHSBColor(f, f1, f2);
    }

    public static void drawVolumeLoadProgress(double progress, String operation, Graphics2D g2d, Dimension dim) {
        clearDrawRectangle(g2d, dim);
        //Find center of rectangle and find a small rectangle in which the message will be displayed
        g2d.setColor(Color.GRAY);
        // For a 500 by 100 area, the bar is 300 by 32 at (100, 34). At progress 0.5 its inner fill
        // is 145 by 22 at (105, 39), inside a 5-pixel margin.
        int width = ((int)(dim.width * PROGRESS_BAR_WIDTH_PERCENTAGE));
        int height = Math.min(dim.height, 32);
        //Find center of rectangle
        int centerX = (int)((dim.width - width)/2.0);
        int centerY = (int)((dim.getHeight() - height)/2.0);
        
        //Draw rectangle for progress indicator and fill it in using gradient and progress ratio
        g2d.draw3DRect(centerX, centerY, width, height, true);
        Rectangle itemRect = new Rectangle(centerX + 5, centerY + 5, 
                (int)((width - 10) * progress), height - 10);
        g2d.setPaint(decodeShapeGradient(itemRect));
        g2d.fill(itemRect);
        //attempt to draw full progress string. If it is to large to fit in the rectangle, draw the minimal form
        drawStringOnCenter(getProgressString(progress, operation), getMinimalProgressString(progress), g2d, dim);
    }

    private static String getProgressString(double progress, String operation) {
        return operation + " " + getMinimalProgressString(progress);
    }

    private static String getMinimalProgressString(double progress) {
        // Progress is a fraction of 1, shown rounded to a whole percent: 0.456 becomes "46%".
        return String.format("%.0f", progress * 100) + "%";
    }

    private static void clearDrawRectangle(Graphics2D g2d, Dimension dim) {
        //Draw a rectangle of the specified size in black to clear previous progress
        g2d.setColor(Color.BLACK);
        g2d.fillRect(0, 0, dim.width, dim.height);
    }

    private static void drawStringOnCenter(String outputString, final String minimalOutputString, Graphics2D g2d, Dimension dim) {
        //Find center of rectangle and find a small rectangle in which the message will be displayed
        g2d.setColor(Color.WHITE);
        Dimension messageDim = computeStringBounds(g2d, outputString);
        // The short form is used without being measured against the limit again.
        if (messageDim.width > dim.width * PROGRESS_BAR_WIDTH_PERCENTAGE) {
            messageDim = computeStringBounds(g2d, minimalOutputString);
            outputString = minimalOutputString;
        }
        // The baseline sits half the text height below the middle, which roughly centres the text
        // vertically.
        g2d.drawString(outputString, (dim.width - messageDim.width) / 2,
                       dim.height/2 + messageDim.height/2);
    }

    public static void drawVolumeLoadMessage(String baseString, Graphics2D g2d, Dimension dim) {
        // Uses the same string for both forms, so text wider than the limit is still drawn in
        // full.
        drawVolumeLoadMessage(baseString, baseString, g2d, dim);
    }

    public static void drawVolumeLoadMessage(String outputString, final String minimalOutputString, Graphics2D g2d, Dimension dim) {
        clearDrawRectangle(g2d, dim);
        drawStringOnCenter(outputString, minimalOutputString, g2d, dim);
    }
}
