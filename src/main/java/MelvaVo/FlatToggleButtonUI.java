/*
 * A single stateless instance serves every button, and createUI ignores its argument.
 * installDefaults pads the border. paint draws a raised round rectangle under the standard text
 * and icon. paintButtonPressed draws a sunken one instead of the default fill.
 */
package MelvaVo;

import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * Shared toggle button UI that paints an antialiased raised round rectangle,
 * and a sunken one while the button is pressed.
 */
public class FlatToggleButtonUI extends BasicToggleButtonUI {

    private FlatToggleButtonUI() {
    }

    public static ComponentUI createUI(JComponent component) {
        return instance;
    }

    @Override
    public void installDefaults(AbstractButton button) {
        super.installDefaults(button);

        // Gives 2 pixels at the top, 10 on each side, and 2 plus the text shift offset at the
        // bottom.
        button.setBorder(BorderFactory.createEmptyBorder(topInset, leftInset, bottomInset + getTextShiftOffset(), rightInset));
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D) g;
        RenderingUtils.setAntialiasing(g2d, true);
        // The raised shape is drawn first so the text and icon paint over it.
        // BasicToggleButtonUI.paint then calls paintButtonPressed while the button is armed and
        // pressed or selected, which draws the sunken shape over it.
        ShapePainter.paintRoundRectRaised(c, g2d);        
        super.paint(g, c);
    }

    @Override
    public void paintButtonPressed(Graphics g, AbstractButton c) {
        ShapePainter.paintRoundRectSunken(c, (Graphics2D) g);
    }

    private static final FlatToggleButtonUI instance = new FlatToggleButtonUI();
 
    private static final int topInset = 2;

    private static final int bottomInset = 2;
    
    private static final int leftInset = 10;

    private static final int rightInset = 10;
}
