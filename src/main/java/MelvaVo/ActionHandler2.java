package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Single-method callback that receives the triggering action event.
 */
public interface ActionHandler2 {

	void handle(final ActionEvent event);

}
