/*
 * Paints drag-and-drop feedback over a component: a faint white wash across its whole area, then a
 * centred badge drawn at partial opacity. A rejected drop shows the blocked image, and any other
 * state except NONE shows a round badge with caller-supplied text. The text badge is rendered once
 * at a fixed 128-pixel size and then scaled to fit the component.
 */
package MelvaVo;

import GuiUtilities.Icon.ScaledImageIcon;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class DropRejectOverlay
{
	private static final String BLOCKED_ICON = "blocked.png"; //$NON-NLS-1$
	private static final float OVERLAY_ALPHA = 0.6f;
	private static final int IMAGE_SIZE = 128;
	private static final int RING_WIDTH = 6;
	private static final float FONT_SIZE = 64;
	private static final double ICON_SCALE = 0.35;

	public static void paintDropOverlay(final Component component, final Graphics graphics,
			final DropResult state, final String overlay)
	{
		// NONE means there is nothing to show, so neither the wash nor a badge is painted.
		if (state == DropResult.NONE) {
			return;
		}

		final Rectangle bounds = component.getBounds();

		// fade out behind the icon
		graphics.setColor(new Color(1f, 1f, 1f, 0.2f));
		graphics.fillRect(0, 0, bounds.width, bounds.height);

		// snag an icon
		final int iconSize = (int) (Math.min(bounds.width, bounds.height) * ICON_SCALE);
		// The badge side is 35% of the smaller bound; e.g. a 400x300 component gives (int) (300 *
		// 0.35) = 105 pixels.
		final ImageIcon icon = createStateIcon(state, iconSize, overlay);

		// Centres the badge in the component; for the 400x300 example, x = (400 - 105) / 2 = 147
		// and y = (300 - 105) / 2 = 97.
		final int x = (bounds.width - icon.getIconWidth()) / 2;
		final int y = (bounds.height - icon.getIconHeight()) / 2;

		// now draw that puppy
		final AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, OVERLAY_ALPHA);
		((Graphics2D) graphics).setComposite(alphaComposite);
		icon.paintIcon(component, graphics, x, y);
	}

	private static ImageIcon createStateIcon(final DropResult state, final int iconSize, final String textOverlay)
	{
		// Only DROP_REJECTED uses the stored image; every other state that reaches here gets the
		// text badge.
		if (state == DropResult.DROP_REJECTED)
		{
			final ImageIcon icon = IconLoader.getIcon(BLOCKED_ICON);
			return new ScaledImageIcon(icon, iconSize, iconSize);
		}
		else
		{
			return createTextIcon(iconSize, textOverlay);
		}
	}

	private static ImageIcon createTextIcon(final int iconSize, final String textOverlay)
	{
		// Drawn at a fixed 128x128 in ARGB, so the corners outside the disc stay transparent; the
		// result is scaled to the requested size at the end.
		final BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = (Graphics2D)image.getGraphics();

		final int width = image.getWidth();
		final int height = image.getHeight();

		graphics.setBackground(new Color(0, 0, 0, 0));
		graphics.clearRect(0, 0, width, height);

		final Color fillColor = new Color(0, 0, 0);
		final Color ringColor = new Color(1f, 1f, 1f);

		graphics.setColor(fillColor);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A black disc covers the whole image; the white disc drawn next is inset by RING_WIDTH on
		// every side, leaving a 6-pixel black ring around a white face.
		graphics.fill(new Ellipse2D.Double(0, 0, width, height));

		graphics.setColor(ringColor);
		graphics.fill(new Ellipse2D.Double(RING_WIDTH, RING_WIDTH, width - RING_WIDTH * 2, height - RING_WIDTH * 2));

		graphics.setFont(graphics.getFont().deriveFont(Font.BOLD, FONT_SIZE));

		final Rectangle textOutline = measureText(graphics, textOverlay, 0, 0);
		graphics.setColor(fillColor);
		// Pixel bounds are measured with the baseline at (0,0), so subtracting their offset and
		// half their size puts the centre of the glyphs on the image centre; e.g. bounds x=2,
		// width=40 gives a draw x of 64 - 2 - 20 = 42, so the ink spans 44 to 84 around 64.
		graphics.drawString(textOverlay,
				width / 2 - textOutline.x - textOutline.width / 2,
				height / 2 - textOutline.y - textOutline.height / 2);

		return new ScaledImageIcon(new ImageIcon(image), iconSize, iconSize);
	}

	/**
	 * Returns the exact pixel box the text would cover in the graphics' current font when drawn
	 * with its baseline at (x, y).
	 */
	private static Rectangle measureText(final Graphics2D graphics, final String text, final float x, final float y)
	{
		final FontRenderContext context = graphics.getFontRenderContext();
		final Font font = graphics.getFont();
		final GlyphVector vector = font.createGlyphVector(context, text);
		return vector.getPixelBounds(null, x, y);
	}
}
