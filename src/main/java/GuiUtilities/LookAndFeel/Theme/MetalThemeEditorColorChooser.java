/*
 * A colour chooser that keeps the theme editor it was made for and, when handed exactly three
 * chooser panels, installs only the last two.
 */
package GuiUtilities.LookAndFeel.Theme;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * JColorChooser that drops the first chooser panel when three are installed.
 */
public class MetalThemeEditorColorChooser extends JColorChooser
{
	private final MetalThemeEditor mEditor;

	public MetalThemeEditorColorChooser(MetalThemeEditor editor)
	{
		mEditor = editor;
	}

	@Override
	public void setChooserPanels(AbstractColorChooserPanel[] acp)
	{
		// Example: panels [A, B, C] install as [B, C]; two or four panels install as given.
		if (acp.length == 3)
			super.setChooserPanels(new AbstractColorChooserPanel[] { acp[1], acp[2] });
		else
			super.setChooserPanels(acp);
	}
}
