package MelvaVo;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box look for the dark tool panels: the arrow button takes the combo box's own colours,
 * white on black there, instead of the look and feel's.
 */
public class ComboBoxUI extends BasicComboBoxUI {

    @Override
    protected JButton createArrowButton() {
        // The arguments are background, shadow, dark shadow and highlight, so only the arrow
        // itself takes the foreground.
        return new BasicArrowButton(BasicArrowButton.SOUTH, comboBox.getBackground(), comboBox.getBackground(),
                comboBox.getForeground(), comboBox.getBackground());
    }
}
