package GuiUtilities.Util;

import javax.swing.JButton;

/**
 * A panel whose button should be its window's default button, pressed by the Enter key.
 */
public interface DefaultButtonProvider
{
    /**
     * Returns the button the Enter key should press while this panel is shown.
     */
    JButton getDefaultButton();
}
