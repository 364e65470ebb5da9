/*
 * Toggle button drawn by the shared FlatToggleButtonUI, whose background is reset to black each
 * time its UI is installed.
 */
package MelvaVo;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Toggle button painted by FlatToggleButtonUI on a black background.
 */

public class FlatToggleButton extends JToggleButton {
    
    public FlatToggleButton() {
        super();
    }
    
    public FlatToggleButton(ButtonModel model) {
        super();
        setModel(model);
    }

    public FlatToggleButton(Icon icon) {
        super(icon);
    }

    public FlatToggleButton(Action action) {
        super(action);
    }

    @Override
    public void updateUI() {
        // JToggleButton's constructors call updateUI, so the UI and black background are in place
        // before any constructor body here runs.
        setUI(FlatToggleButtonUI.createUI(this));
        setBackground(Color.black);
    }
}
