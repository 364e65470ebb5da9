/*
 * Paints a swatch of the package-visible mPreviewColor, inset 4 pixels and outlined in the
 * foreground colour; with no colour set, only the background shows.
 */
package GuiUtilities.LookAndFeel.Theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The colour chooser's preview: a swatch of the colour picked now.
 */
public class MetalThemeEditorColorChooserPreviewPanel extends JPanel
{
	Color mPreviewColor;

	public MetalThemeEditorColorChooserPreviewPanel()
	{
		setPreferredSize(new Dimension(200, 40));
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (mPreviewColor != null)
		{
			g.setColor(mPreviewColor);
			g.fillRect(4, 4, getWidth() - 8, getHeight() - 8);
			g.setColor(getForeground());
			// drawRect covers one pixel more than its size, hence 9 here where the fill uses 8.
			g.drawRect(4, 4, getWidth() - 9, getHeight() - 9);
		}
	}
}
