/*
 * Callback that actions built by ActionBuilder pass each fired event to.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public interface ActionEventHandler {

	/**
	 * Not called when the action was built with a null handler.
	 */
	void handle(final ActionEvent event);

}
