/*
 * Shows the combo box's own border only while the pointer is over it; the rest of the time, an
 * empty border with the same insets takes its place, so the box keeps the same size in both
 * states.
 */
package MelvaVo;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.Border;

/**
 * A combo box that shows its border only while the pointer is over it, as toolbar buttons do.
 */
public class RollOverComboBox extends JComboBox {
    private final Border rolloverBorder;
    private final Border plainBorder;

    public RollOverComboBox(ComboBoxModel model) {
        super(model);
        rolloverBorder = getBorder();
        // Without a look-and-feel border, zero insets are used and both states look the same.
        Insets insets = rolloverBorder == null ? new Insets(0, 0, 0, 0) : rolloverBorder.getBorderInsets(this);
        plainBorder = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
        setBorder(plainBorder);
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent event) {
                setBorder(rolloverBorder);
            }

            public void mouseExited(MouseEvent event) {
                setBorder(plainBorder);
            }
        });
    }
}
