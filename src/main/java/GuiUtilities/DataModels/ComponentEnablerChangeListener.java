/*
 * Enables or disables a component to follow a Boolean property.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class ComponentEnablerChangeListener implements PropertyChangeListener {

    private final JComponent mComponent;

    public ComponentEnablerChangeListener(JComponent component) {
        mComponent = component;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value is unboxed, so a null value throws NullPointerException and a non-Boolean
        // value throws ClassCastException.
        mComponent.setEnabled((Boolean) evt.getNewValue());
    }
}
