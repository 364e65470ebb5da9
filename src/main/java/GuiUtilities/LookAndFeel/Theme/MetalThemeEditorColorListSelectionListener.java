/*
 * Callback told which colour entry of the editor's list was selected.
 */
package GuiUtilities.LookAndFeel.Theme;

public interface MetalThemeEditorColorListSelectionListener
{
	void itemSelected(MetalThemeEditorColorUIKeyValuePair v);
}
