/*
 * Selects its button on every change event, whatever changed; the factory uses it so moving a
 * spinner selects the radio button beside it.
 */
package GuiUtilities.DataModels;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ButtonSelectorChangeListener implements ChangeListener {
    
    private final AbstractButton mButton;

    public ButtonSelectorChangeListener(AbstractButton button) {
        mButton = button;
    }

    public void stateChanged(ChangeEvent e) {
        mButton.setSelected(true);
    }
}
