/*
 * Holds AWT components, adding them one at a time and returning one by row index.
 */
package MelvaVo;

import java.awt.Component;

public interface ComponentHolder
{
	Component getComponent(int row);

	void addComponent(Component component); 
}
