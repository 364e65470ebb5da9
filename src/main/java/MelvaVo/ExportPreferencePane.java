/*
 * Provides the "Export" preference pane, which edits the movie export application path. The path
 * is read from the movie-export preference node into an ExportApplicationPanel when the component
 * is built, and save writes it back.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class ExportPreferencePane implements PreferencePane {

	private static final String EXPORT_PANE_NAME = "Export";
	private final ExportApplicationPanel exportPanel;
	private final PreferenceNodeInterface preferenceNode;

	public ExportPreferencePane(PreferenceNodeInterface rootNode, String movieSaveDirectory) {
		// The node is derived from the root once and is used by both getComponent and save.
		this.preferenceNode = ExportModel.movieExportPreferences(rootNode);
		this.exportPanel = new ExportApplicationPanel(ExportApplicationPanel.MOVIE_EXPORT, movieSaveDirectory);
	}

	@Override
	public String getName() {
		return EXPORT_PANE_NAME;
	}

	@Override
	public Component getComponent() {
		// Each call builds a new container but reuses the same export panel, and Swing removes a
		// component from its old parent when it is added to a new one.
		final JPanel exportContainer = new JPanel(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder();

		exportContainer.add(this.exportPanel.getComponent(), builder.setLocation(0, 0).setInsets(2, 2, 2, 2).setAnchor(GridBagConstraints.WEST)
			.setFill(GridBagConstraints.HORIZONTAL, 1.0d, 0.0d).getConstraints());

		// The stored path is reloaded on every call, which replaces any unsaved text in the panel.
		String movieExportApplicationPath = ExportModel.readMovieExportApplicationPath(this.preferenceNode);
		this.exportPanel.setApplicationPath(movieExportApplicationPath);

		exportContainer.add(new JPanel(), builder.setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.BOTH, 1.0d, 1.0d).setLocation(0, 1)
			.getConstraints());
		return exportContainer;
	}

	@Override
	public void init() {
	}

	@Override
	public void save() {
		ExportModel.writeMovieExportApplicationPath(this.preferenceNode, this.exportPanel.getApplicationPath());
	}

	@Override
	public InvalidPreferencesMetadata validatePreferences() {
		return null;
	}
}
