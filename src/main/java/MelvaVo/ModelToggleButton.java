package MelvaVo;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * A toggle button on a given model, so buttons that share the model show and change one state.
 */
public class ModelToggleButton extends JToggleButton {

    public ModelToggleButton(ButtonModel model) {
        // Replaces the button's own model, so selection state is shared with every button on the
        // same model.
        setModel(model);
    }
}
