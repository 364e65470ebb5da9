package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JMenu;

/**
 * An interface which declares methods that supply menu items.
 */
public interface MenuProvider
{
	/**
	 * Returns a <code>JMenu</code> containing menu items for the objects managed
	 * by this menu provider.
	 * 
	 * @param parent
	 *            the parent <code>Viewer</code> for the <code>MenuProvider</code>
	 * @return a <code>JMenu</code> containing menu items for the objects managed
	 *         by this menu provider
	 */
	JMenu createMenu(Viewer parent);

	/**
	 * Populates the menu with menu items for the objects managed
	 * by this menu provider.
	 * 
	 * @param parent
	 *            the parent <code>Viewer</code> for the <code>MenuProvider</code>
	 * @param menu
	 *            the menu to populate
	 */
	void populateMenu(Viewer parent, MinimalMenuInterface menu);
}
