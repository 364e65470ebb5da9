/*
 * Builds a drag preview by drawing up to five item components side by side into one image. The
 * constructor fixes the thumbnail count and the total size from the first item's width and height.
 * render then fills the image black, draws each component off screen and leaves 2-pixel black
 * strips between them.
 */
package MelvaVo;

import GuiUtilities.Image.RenderingUtilities;

import com.google.common.collect.ImmutableList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class DragImageRenderer {
    private static final int GAP_WIDTH = 2;
    private static final int MAX_THUMBNAILS = 5;

    private final ImmutableList items;
    private final int count;
    private final Dimension size;

    public DragImageRenderer(ImmutableList items) {
        this.items = items;
        // With 7 items the count is capped at 5 and the dividers take (5 - 1) * 2 = 8 pixels, so
        // 100-pixel-wide items give a 508-pixel-wide image. The list must not be empty, since the
        // first item is read here.
        this.count = Math.min(MAX_THUMBNAILS, items.size());
        int dividerWidth = (count - 1) * GAP_WIDTH;
        size = new Dimension(((ViewerComponent) items.get(0)).getComponent().getWidth() * count + dividerWidth,
                ((ViewerComponent) items.get(0)).getComponent().getHeight());
    }

    public BufferedImage render() {
        BufferedImage image = RenderingUtilities.createTransparentImage(size.width, size.height);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, size.width, size.height);
        int xPos = 0;
        for (int i = 0; i < count; i++) {
            JComponent c = ((ViewerComponent) items.get(i)).getComponent();
            BufferedImage im = RenderingUtilities.renderOffScreen(c, c.getWidth(), c.getHeight());
            g.drawImage(im, xPos, 0, null);
            xPos += c.getWidth() + GAP_WIDTH;
        }
        g.dispose();
        return image;
    }
}
