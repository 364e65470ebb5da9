/*
 * Border that paints a solid shadow along the bottom and right edges only, so insets are reserved
 * on just those two sides.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class ShadowBorder implements Border {

    private final Color shadowColor;
    private final int shadowWidth;

    public ShadowBorder(final Color shadowColor, int shadowWidth) {
        this.shadowColor = shadowColor;
        // Stored one larger than requested, so a width of 4 gives insets of 5.
        this.shadowWidth = shadowWidth + 1;
    }

    public Insets getBorderInsets(final Component c) {
        return new Insets(0, 0, shadowWidth, shadowWidth);
    }

    // Shadow is transparent inside the actual border.
    public boolean isBorderOpaque() {
        return false;
    }

    public void paintBorder(final Component c, final Graphics g, int x, int y, final int w, final int h) {
        final Color oldColor = g.getColor();
        // Both strips start 5% of the width in from the left or top; at w = 200 they begin 10
        // pixels in.
        int oneTwentieth = 5 * w / 100;
        g.translate(x, y);
        g.setColor(shadowColor);
        // Bottom right.
        g.fillRect(oneTwentieth, h - shadowWidth + 1, w, shadowWidth + 1);
        g.fillRect(w - shadowWidth + 1, oneTwentieth, w - shadowWidth + 1, h - shadowWidth);
        g.translate(-x, -y);
        g.setColor(oldColor);
    }

}
