/*
 * Swing component contract exposing its view-state model and accepting action listeners.
 */
package MelvaVo;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface ActionComponent
{
	JComponent getComponent();

	public ViewStateHolder getActionModel();

	void addActionListener(ActionListener listener);

}
