/*
 * Paints a separator as a single line in the component's foreground color, across its full width,
 * within a fixed eight-pixel height.
 */
package MelvaVo;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalSeparatorUI;

public class ThinSeparatorUI extends MetalSeparatorUI {
    public final ThemedSeparator owner;

    public ThinSeparatorUI(ThemedSeparator s) {
        super();
        owner = s;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return new Dimension(0, 8);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Dimension s = c.getSize();

        g.setColor(c.getForeground());
        // Only the height of 8 is fixed; the line at y = 4 sits in its middle.
        g.drawLine(0, 4, s.width, 4);
    }
}
