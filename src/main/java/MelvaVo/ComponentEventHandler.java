/*
 * Contract for an object that owns a Swing component and receives generic events.
 */
package MelvaVo;

import java.util.EventObject;

import javax.swing.JComponent;

public interface ComponentEventHandler
{
	public JComponent getComponent();

	public void handleEvent(EventObject event);
}
