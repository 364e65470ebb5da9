package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * An action handler that does nothing, for menu items whose command is handled elsewhere.
 */
public class EmptyAction implements ActionHandler2 {

    public void handle(ActionEvent event) {
    }
}
