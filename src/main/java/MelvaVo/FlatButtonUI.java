/*
 * A flat button look shared by every button that uses it: createUI returns one instance whatever
 * the component, so the UI keeps no per-button state. Painting draws a raised rounded shape under
 * the default text and icon, and a sunken shape when the button is pressed.
 */
package MelvaVo;

import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class FlatButtonUI extends BasicButtonUI {
    private FlatButtonUI() {
    }

    private static final FlatButtonUI INSTANCE = new FlatButtonUI();

    private static final int BORDER_TOP = 2;
    private static final int BORDER_BOTTOM = 2;
    private static final int BORDER_LEFT = 10;
    private static final int BORDER_RIGHT = 10;
    
    public static ComponentUI createUI(JComponent c) {
        return INSTANCE;
    }

    @Override
	public void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Bottom padding adds the text shift offset, so it is 2 + 1 = 3 pixels.
        final Border border = BorderFactory.createEmptyBorder(
                BORDER_TOP,
                BORDER_LEFT,
                BORDER_BOTTOM + getTextShiftOffset(),
                BORDER_RIGHT);
        b.setBorder(border);
    }

    @Override
    public int getTextShiftOffset() {
        return 1;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        final Graphics2D g2 = (Graphics2D)g;
        RenderingUtils.setAntialiasing(g2, true);
        ShapePainter.paintRoundRectRaised(c, g2);
        
        super.paint(g, c);
    }

    /**
     * BasicButtonUI.paint calls this while the button is armed and pressed, after the raised shape
     * is drawn, so the sunken shape covers it.
     */
    @Override
    public void paintButtonPressed(Graphics g, AbstractButton b) {
        ShapePainter.paintRoundRectSunken(b, (Graphics2D)g);
    }
}
