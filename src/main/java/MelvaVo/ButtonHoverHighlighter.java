package MelvaVo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * A {@link MouseAdapter} that makes an enabled button opaque while the
 * mouse hovers over it.
 */
public final class ButtonHoverHighlighter extends MouseAdapter {
    public final AbstractButton button;
    
    public ButtonHoverHighlighter(AbstractButton button) {
        this.button = button;
    }

    public void mouseEntered(MouseEvent evt) {
        if(button.isEnabled()) {
            button.setOpaque(true);
            
            // Repaints the parent so the background change is drawn outside the button bounds as
            // well.
            button.getParent().repaint();
        }
    }

    /**
     * Clears opacity even when disabled, so a button disabled while hovered does not stay
     * highlighted.
     */
    public void mouseExited(MouseEvent evt) {
        button.setOpaque(false);
        button.getParent().repaint();
    }
}
