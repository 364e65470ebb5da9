/*
 * Draws lines of overlay text into one corner of a panel. drawLines prepares a copy of the
 * graphics with a scaled, height-capped font, antialiasing and the given colour. It then draws
 * each non-blank line through drawLine, which places the line by its index from the top or bottom
 * edge and from the left or right edge.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Iterator;
import java.util.List;

public final class OverlayTextPainter
{
    private OverlayTextPainter()
    {
    }

    public static void drawLines(List lines, Corner corner, int panelWidth, int panelHeight, Color color, Graphics g, ScaleFactor sf)
    {
        // Works on a copy so that the font, colour and hints do not leak into the caller's
        // graphics. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D)g.create();
        // The font is 17 scaled by sf, but never more than a fifth of the panel height; a 50-pixel
        // panel caps it at 10.
        float fontSize = Math.min(sf.scale(17), panelHeight * 0.2F);
        g2.setFont(g2.getFont().deriveFont(fontSize));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        int index = 0;
        for(Iterator iterator = lines.iterator(); iterator.hasNext();)
        {
            String line = (String)iterator.next();
            if(!StringCheck.isStringBlank(line))
                drawLine(g2, panelWidth, panelHeight, corner, line, index++);
        }

        g2.dispose();
    }

    private static void drawLine(Graphics2D g2, int width, int depth, Corner corner, String text, int linesDrawn)
    {
        FontMetrics fm = g2.getFontMetrics();
        int fontAscent = fm.getAscent();
        int fontDescent = fm.getDescent();
        int fontLeading = fm.getLeading();
        int xPosition = 0;
        int yPosition = 0;
        // Top corners put the first baseline one leading plus ascent down and step by a full line
        // height. Bottom corners put it one descent above the bottom and step upward.
        if(corner.equals(Corner.NORTH_EAST) || corner.equals(Corner.NORTH_WEST))
            yPosition = linesDrawn * (fontDescent + fontLeading + fontAscent) + fontLeading + fontAscent;
        else
        if(corner.equals(Corner.SOUTH_EAST) || corner.equals(Corner.SOUTH_WEST))
            yPosition = depth - linesDrawn * (fontDescent + fontLeading + fontAscent) - fontDescent;
        if(corner.equals(Corner.NORTH_WEST) || corner.equals(Corner.SOUTH_WEST))
            xPosition = 4;
        else
        if(corner.equals(Corner.NORTH_EAST) || corner.equals(Corner.SOUTH_EAST))
            xPosition = Math.max(0, width - fm.stringWidth(text) - 4);
        g2.drawString(text, xPosition, yPosition);
    }

    private static final int PADDING = 4;
    private static final float MAX_HEIGHT_RATIO = 0.2F;
    private static final int FONT_SIZE = 17;
}
