/*
 * Listens to a color chooser's selection model and copies each newly selected color into the
 * preview panel's color field, then repaints the panel so the preview shows it.
 */
package GuiUtilities.LookAndFeel.Theme;

import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Updates the preview panel when the selected color changes
public class MetalThemeEditorColorChooserPreviewPanelClosure implements ChangeListener
{
	private final MetalThemeEditor mEditor;
	private final MetalThemeEditorColorChooserPreviewPanel mPanel;

	public MetalThemeEditorColorChooserPreviewPanelClosure(MetalThemeEditorColorChooserPreviewPanel panel,
			MetalThemeEditor editor)
	{
		mPanel = panel;
		mEditor = editor;
	}

	@Override
	public void stateChanged (ChangeEvent changeEvent)
	{
		// The cast assumes this listener is registered on a ColorSelectionModel; an event from any
		// other source throws ClassCastException.
		ColorSelectionModel csm = (ColorSelectionModel) changeEvent.getSource();
		mPanel.mPreviewColor = csm.getSelectedColor();
		mPanel.repaint();
	}
}
