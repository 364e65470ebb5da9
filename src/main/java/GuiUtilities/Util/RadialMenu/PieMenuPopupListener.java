package GuiUtilities.Util.RadialMenu;

/**
 * A listener that receives notifications when the visibility of a pie menu has
 * changed.
 * 
 *
 */
public interface PieMenuPopupListener {

	/**
	 * get instance when the menu becomes visible
	 * 
	 * @param pieMenu
	 *            the menu is now visible
	 */
	public void pieMenuBecomesVisible(PieMenu pieMenu);

	/**
	 * get instance of the when menu becomes invisible
	 * 
	 * @param pieMenu
	 *            the menu is now invisible
	 */
	public void pieMenuBecomesInvisible(PieMenu pieMenu);
}
