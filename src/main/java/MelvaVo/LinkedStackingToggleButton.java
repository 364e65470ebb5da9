/*
 * Borderless, icon-only toggle button bound to an Action: it is visible only while the action
 * reports itself selected and draws an orange outline while the button itself is selected.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class LinkedStackingToggleButton extends JToggleButton {
    public LinkedStackingToggleButton(Action action) {
        super(action);
        updateVisibility();
    }

    private void updateVisibility() {
        setMargin(new Insets(0, 0, 0, 0));
        setRequestFocusEnabled(false);
        setHideActionText(true);
        setMnemonic(0);
        setContentAreaFilled(false);

        // Hides the button unless the action is in its selected state.
        setVisible(ActionBuilder.isSwingSelected(this.getAction()));        
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (isSelected()) {
            g.setColor(Color.ORANGE);
            // Width minus one and height minus one keep the outline inside the bounds, because
            // drawRect covers one pixel more than its size.
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    @Override
    public void actionPropertyChanged(Action action, String propertyName) {
        // Visibility is checked again on every action property change, before the superclass
        // applies that change.
        setVisible(ActionBuilder.isSwingSelected(this.getAction()));
        super.actionPropertyChanged(action, propertyName);
    }
}
