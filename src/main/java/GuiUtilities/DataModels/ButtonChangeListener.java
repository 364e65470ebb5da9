/*
 * Keeps a button's selected state in step with a property: after each change the button is
 * selected exactly when the new value equals the value this button stands for.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

public class ButtonChangeListener implements PropertyChangeListener {

    private AbstractButton mButton;
    private Object mValue;


    public ButtonChangeListener(AbstractButton button, Object value) {
        mButton = button;
        mValue = value;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // mValue must be non-null; a null new value simply deselects the button.
        if (mValue.equals(evt.getNewValue())) {
            mButton.setSelected(true);
        } else {
            mButton.setSelected(false);
        }
    }
    
}
