package GuiUtilities.LookAndFeel.Theme;

public interface MetalThemeEditor$ColorListSelectionListener
{
	/**
	 * Called with the key and value pair of the entry that was selected in the color list.
	 */
	void itemSelected(MetalThemeEditor$ColorUIKeyValuePair v);
}
