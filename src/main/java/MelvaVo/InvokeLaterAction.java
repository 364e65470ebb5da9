/*
 * A Swing action that, when fired, queues a call to ViewerActions.performAction with
 * SwingUtilities.invokeLater instead of running it inside the event.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class InvokeLaterAction extends AbstractAction {

	public final ViewerActions owner;

	public InvokeLaterAction( ViewerActions actions, String name ) { 
		super( name );
		owner = actions;
	}
	public void actionPerformed( ActionEvent e ) {
		// The queued call runs on the event dispatch thread after the current event has been
		// handled.
		SwingUtilities.invokeLater( new Runnable() { public void run() {
			ViewerActions.performAction();
		}
		});
	}

} // InvokeLaterAction class
