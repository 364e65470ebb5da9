/*
 * Paints a vertical slider's track twice with an ImageSliderUI whose tick source returns a red
 * tick only for value 1, and only while shown is true. The first paint records where the tick
 * went. After shown is cleared, the second paint goes onto a fresh transparent image and must
 * leave that spot's alpha at zero.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

/**
 * The image slider's track shows one tick per item of its source.
 */
class ImageSliderUITest {

    @Test
    void aTickWhoseItemIsGoneIsNoLongerPainted() {
        final Rectangle[] painted = new Rectangle[1];
        final SliderItem tick = new SliderItem() {
            public boolean isHighlighted() { return false; }
            public void paint(Graphics2D g, Rectangle bounds) {
                painted[0] = bounds;
                g.setColor(Color.RED);
                g.fill(bounds);
            }
        };
        final boolean[] shown = {true};
        // The function maps a slider value to its tick item, and null means no tick.
        final ImageSliderUI ui = new ImageSliderUI(value -> value == 1 && shown[0] ? tick : null);
        final JSlider slider = new JSlider(JSlider.VERTICAL, 0, 3, 0);
        slider.setUI(ui);
        slider.setInverted(true);
        slider.setSize(24, 200);
        paint(ui);
        shown[0] = false;
        final BufferedImage image = paint(ui);
        // The >>> 24 shift takes the alpha byte, and zero means nothing was drawn there, so the
        // tick from the first paint was not kept.
        assertEquals(0, image.getRGB((int) painted[0].getCenterX(), (int) painted[0].getCenterY()) >>> 24);
    }

    private static BufferedImage paint(final ImageSliderUI ui) {
        // Each call starts from a fully transparent ARGB image of the slider's size.
        final BufferedImage image = new BufferedImage(24, 200, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        ui.paintTrack(g);
        g.dispose();
        return image;
    }
}
