/*
 * Pushes a changed property value into a combo box as its selected item.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

public class ComboBoxChangeListener implements PropertyChangeListener {

    private JComboBox mComponent;

    public ComboBoxChangeListener(JComboBox component) {
        mComponent = component;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Identity, not equals: skips the update when that very object is already selected, for
        // example when the change started from the combo itself.
        if (evt.getNewValue() == mComponent.getSelectedItem()) {
            return;
        }
        mComponent.setSelectedItem(evt.getNewValue()); 
    }
}
