package MelvaVo;

import com.syrobex.lib.rendering.ViewPortFontScaler;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Writes the text of a thumbnail in the overlay style: a label in the middle of a placeholder, and
 * over a rendered frame its position label (top right) and, in a stack, its frame number (bottom
 * left). Text sits on a box of the style's background colour and opacity.
 */
public class ThumbnailTextRenderer implements AnnotationRenderer
{
    private static final int MARGIN = 2;
    private final OverlayStyle style;

    public ThumbnailTextRenderer(OverlayStyle style)
    {
        this.style = style;
    }

    /**
     * Writes the text in the middle of an area of the size.
     */
    public void drawLabel(Graphics2D graphics, Dimension size, String text)
    {
        // Null or empty text draws nothing, not even the background box.
        if (text == null || text.isEmpty())
            return;
        // Draws on a copy, so the font change never reaches the caller's graphics. The copy is
        // disposed in finally.
        Graphics2D g = prepare(graphics, size);
        try
        {
            FontMetrics metrics = g.getFontMetrics();
            // E.g. an area of 100x40 with text 30 wide and ascent 10 gives x 35 and baseline 25.
            drawText(g, text, (size.width - metrics.stringWidth(text)) / 2, (size.height + metrics.getAscent()) / 2);
        }
        finally
        {
            g.dispose();
        }
    }

    /**
     * Writes the position label and the frame number over the frame, while overlays show.
     */
    public void drawAnnotation(Graphics2D graphics, Rectangle bounds, RenderedFrame frame, String positionLabel)
    {
        if (!style.isVisible())
            return;
        // The font is scaled to the thumbnail's bounds, so the text shrinks with the thumbnail.
        Graphics2D g = prepare(graphics, bounds.getSize());
        try
        {
            FontMetrics metrics = g.getFontMetrics();
            // Right-aligned MARGIN inside the right edge, with its top MARGIN below the top edge.
            if (positionLabel != null && !positionLabel.isEmpty())
                drawText(g, positionLabel, bounds.x + bounds.width - metrics.stringWidth(positionLabel) - MARGIN,
                        bounds.y + metrics.getAscent() + MARGIN);
            // The frame number shows only for frame keys that are stackable.
            if (frame.getFrameKey().isStackable())
                drawText(g, String.valueOf(frame.getFrameKey().getFrameNumber()), bounds.x + MARGIN,
                        bounds.y + bounds.height - metrics.getDescent() - MARGIN);
        }
        finally
        {
            g.dispose();
        }
    }

    private Graphics2D prepare(Graphics2D graphics, Dimension size)
    {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setFont(ViewPortFontScaler.getScaledFont(size, style.getFontSize(), Font.PLAIN, true));
        return g;
    }

    private void drawText(Graphics2D g, String text, int x, int baseline)
    {
        FontMetrics metrics = g.getFontMetrics();
        // The box uses its own copy, so the opacity composite does not fade the text drawn after
        // it.
        Graphics2D box = (Graphics2D) g.create();
        box.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) style.getOpacity()));
        box.setColor(style.getBackgroundColor());
        // The box covers ascent plus descent and the text width, widened by MARGIN on every side.
        box.fillRect(x - MARGIN, baseline - metrics.getAscent() - MARGIN, metrics.stringWidth(text) + 2 * MARGIN,
                metrics.getAscent() + metrics.getDescent() + 2 * MARGIN);
        box.dispose();
        g.setColor(style.getTextColor());
        g.drawString(text, x, baseline);
    }
}
