/*
 * Builds a settings panel with one text field for an application path, backed by a ConfigSettings
 * object. buildContents creates the field, its label and a message panel; any edit to the field
 * shows a restart notice. When the server is not configured, a warning is shown and the field and
 * label are disabled. applyChanges writes the field text back to the settings, then shows an error
 * dialog if the server is configured but the path is blank.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringCheck;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeAwConfigPanel extends ConfigPanel {
	private static final String RESTART_NOTICE = "Changes to these settings will only take effect in your next MelvaVo session.";
	private static final String NOT_CONFIGURED_MESSAGE = "The GE AW integration is not properly configured. Please contact your PACS Administrator.";

	private final ConfigSettings settings;

	private JTextField pathField;
	private JLabel pathLabel;
	private MessagePanel messagePanel;

	public GeAwConfigPanel(ConfigSettings settings) {
		super("GE AW", settings.getContext().getPreferenceRoot());
		this.settings = settings;
	}

	@Override
	public void buildContents() {
		final DocumentListener listener = new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				showRestartNotice();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				showRestartNotice();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				showRestartNotice();
			}
		};

		// The field starts with the stored path. The listener is attached only after construction,
		// so filling in this initial text does not show the restart notice.
		pathField = new JTextField(settings.getApplicationPath(), 30);
		pathField.getDocument().addDocumentListener(listener);
		pathLabel = new JLabel("GE AW Application Path:");
		addPair(pathLabel, pathField);

		messagePanel = new MessagePanel(this);

		// Warn if the app is not configured
		if (!settings.isServerConfigured()) {
			messagePanel.showMessage(NOT_CONFIGURED_MESSAGE);
			pathField.setEnabled(false);
			pathLabel.setEnabled(false);
		}
		
		addVerticalGlue();
	}

	private void showRestartNotice() {
		messagePanel.showMessage(RESTART_NOTICE);
	}

	/**
	 * Shows a modal error dialog with only the default option, centred over the panel's parent,
	 * and returns the index of the chosen option.
	 */
	private int showOptionDialog(String title, String msg) {
		return MultiMonitorOptionDialog
				.showOptionDialog(
						this.getComponent().getParent(),
						msg,
						title,
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						null,
						null);
	}

	@Override
	public void applyChanges() {
		// The path is saved even when it is blank; validation afterwards only warns and does not
		// undo the save.
		String path = pathField.getText();
		settings.setApplicationPath(path);

		// validate
		if (settings.isServerConfigured() && StringCheck.isStringBlank(path))
			showOptionDialog("Invalid configuration for GE AW", "Configuration is invalid. Please verify that the application path is correct.");
	}
}
