package MelvaVo;

import javax.swing.JComboBox;

/**
 * Callback interface that acts on a combo box.
 */
public interface ComboBoxCallback {
    /**
     * Passed to ComboBoxFactory.createComboBox each time the prior combo is rebuilt.
     */
    void accept(JComboBox combo);
}
