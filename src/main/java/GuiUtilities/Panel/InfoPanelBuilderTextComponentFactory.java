/*
 * Turns a value into the component that shows it.
 */
package GuiUtilities.Panel;

import javax.swing.JComponent;

public interface InfoPanelBuilderTextComponentFactory {
	JComponent createComponent(Object value);
}
