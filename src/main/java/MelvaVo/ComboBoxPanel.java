/*
 * Wraps a JComboBox and keeps a cached NameFormatter selection that changes only through the combo
 * box's action events. Each event compares the combo box's selected item with the cached one by
 * reference; if they differ, it stores the new item and calls the optional SelectionCallback.
 * selectItem goes through the combo box, so the cache and the callback are updated by the same
 * listener.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBoxPanel {
    /**
     * Every element of the set given to the constructor must be a NameFormatter, or the cast in
     * the action listener throws.
     */
    private final JComboBox comboBox;
    /**
     * Stays null until the first action event: the listener is added after the combo box is built,
     * so its default first selection does not fire it.
     */
    private NameFormatter selectedItem;
    private SelectionCallback listener = null;

    public ComboBoxPanel(Set modalityTypes) {
        comboBox = new JComboBox(modalityTypes.toArray());
        comboBox.addActionListener(createActionListener());
        // With exactly one option the box is disabled; an empty set leaves it enabled.
        if (modalityTypes.size() == 1) {
            comboBox.setEnabled(false);
        }
    }

    public void setListener(SelectionCallback listener) {
        this.listener = listener;
    }

    public JComponent getComponent() {
        return comboBox;
    }

    public void selectItem(NameFormatter modalityType) {
        comboBox.setSelectedItem(modalityType);
    }

    public NameFormatter getCurrentSelection() {
        return selectedItem;
    }

    private ActionListener createActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                NameFormatter currentSelectedItem = (NameFormatter) comboBox.getSelectedItem();
                // Compared by reference, so an equal but distinct instance still counts as a
                // change.
                if (selectedItem != currentSelectedItem) {
                    selectedItem = currentSelectedItem;
                    if (listener != null) {
                        listener.onSelect(currentSelectedItem);
                    }
                }
            }
        };
    }
}
