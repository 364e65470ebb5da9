/*
 * Provides one shared Swing action that does nothing when triggered, obtained through getInstance
 * because the constructor is private.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NoOpAction extends AbstractAction {
	private static final NoOpAction INSTANCE = new NoOpAction();

	private NoOpAction() {
	}

	public void actionPerformed(ActionEvent event) {
		/*
		 * This action has no result.
		 */
	}

	public static NoOpAction getInstance() {
		return INSTANCE;
	}
}
