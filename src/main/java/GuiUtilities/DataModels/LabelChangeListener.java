/*
 * Shows a property's new value as a label's text.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

public class LabelChangeListener implements PropertyChangeListener {

    private JLabel mLabel;

    public LabelChangeListener(JLabel label) {
        mLabel = label;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Uses toString, so a null new value throws NullPointerException.
        mLabel.setText(evt.getNewValue().toString());
    }
}
