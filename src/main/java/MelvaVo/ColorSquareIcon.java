package MelvaVo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A square of one colour, the given number of pixels on each side.
 */
public class ColorSquareIcon implements Icon {
    private final Color color;
    private final int size;

    public ColorSquareIcon(Color color, int size) {
        this.color = color;
        this.size = size;
    }

    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        graphics.setColor(color);
        // Fills from x, y, so a size of 8 covers x to x+7 and y to y+7; width and height both
        // report that one size.
        graphics.fillRect(x, y, size, size);
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
