/*
 * Draws a string in italics, centred in a width-by-height area, leaving the colour, font and
 * antialiasing hint set on the caller's Graphics.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

public class CenteredTextPainter
{
	private Font italicFont;

	public CenteredTextPainter(Font font)
	{
		// Style 2 is Font.ITALIC.
		italicFont = font.deriveFont(2);
	}

	public void drawCenteredText(String text, Graphics g, int width, int height, Color color)
	{
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		g.setColor(color);
		g.setFont(italicFont);
		FontMetrics fm = g2d.getFontMetrics(italicFont);
		Rectangle2D bounds = fm.getStringBounds(text, g2d);
		int textHeight = (int)bounds.getHeight();
		int textWidth = (int)bounds.getWidth();
		// drawString takes a baseline, so the ascent is added to the top of the centred box:
		// height 100, text height 20 and ascent 15 put the baseline at 55.
		g.drawString(
			text,
			(width - textWidth) / 2,
			(height - textHeight) / 2 + fm.getAscent());
	}
}
