/*
 * Paints a one-character string, as asserted in the constructor, with its baseline at y plus the
 * font ascent minus one, so y marks roughly the top of the text. It reports that it can always
 * paint, and its name is null.
 */
package MelvaVo;

import java.awt.Graphics2D;

public class TextOverlayItem implements OverlayPainter {
    private final String text;

    public TextOverlayItem(String text) {
        assert text.length() == 1;
        this.text = text;
    }

    @Override
    public void paint(Attributes att, Graphics2D g, double x, double y) {
        double ascent = att.getAscent();
        g.drawString(text, (float) x, (float) (y + ascent - 1));
    }

    @Override
    public boolean canPaint(Attributes att) {
        return true;
    }

    @Override
    public String getName() {
        return null;
    }
}
