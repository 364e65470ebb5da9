/*
 * Paints a 13-pixel radio button ring with antialiasing, white when the button is enabled and gray
 * when it is not, with a filled dot inside when selected. The component passed in must be a
 * JRadioButton. The translation and the antialiasing hint are put back after painting, so the
 * caller's Graphics is left as it was found.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JRadioButton;

public class RadioButtonIcon implements Icon, Serializable {
    private static final int iconSize = 13;
    private static final int dotInset = 2;

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        Graphics2D g2 = (Graphics2D) graphics;
        Object renderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        JRadioButton button = (JRadioButton) component;
        g2.translate(x, y);
        g2.setColor(button.isEnabled() ? Color.WHITE : Color.GRAY);
        g2.drawOval(0, 0, iconSize, iconSize);
        if (button.isSelected()) {
            // The dot starts at 3 and is 8 pixels across, which leaves a gap inside the ring.
            g2.fillOval(dotInset + 1, dotInset + 1, iconSize - 2 * dotInset - 1, iconSize - 2 * dotInset - 1);
        }
        g2.translate(-x, -y);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }

    @Override
    public int getIconWidth() {
        return iconSize;
    }

    @Override
    public int getIconHeight() {
        return iconSize;
    }
}
