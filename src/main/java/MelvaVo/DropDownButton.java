/*
 * Icon toolbar button that passes its popup menu to a mouse listener along with itself; showMenu
 * places that menu just below the button.
 */
package MelvaVo;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class DropDownButton extends JButton {
    public DropDownButton(String toolTip, ImageIcon icon, final JPopupMenu menu) {
        super(icon);
        setEnabled(true);
        setMargin(new Insets(0, 0, 0, 0));
        setRequestFocusEnabled(false);
        setToolTipText(toolTip);
        addMouseListener(new PopupMenuMouseAdapter(this, menu));
    }

    /**
     * Opens the menu under the button; a disabled button ignores the request.
     */
    public void showMenu(JPopupMenu menu) {
        if (!this.isEnabled()) {
            return;
        }
        // The offsets 0 and getHeight() put the menu's top-left corner at the button's bottom-left
        // corner.
        menu.show(this, 0, this.getHeight());
    }
}
