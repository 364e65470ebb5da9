/*
 * Builds a preferences panel for a named viewer with text fields for its command, user name,
 * password, server host and port, filled from HostPortSettings when buildContents runs.
 * applyChanges copies each field's text back into the settings, so buildContents must run first or
 * the fields are still null.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ViewerConnectionPanel extends ConfigPanel {

	private final String viewerName;
	private final HostPortSettings settings;
	private final MenuToolbarHandler model;
	private JTextField commandField;
	private JTextField userField;
	private JTextField passwordField;
	private JTextField hostField;
	private JTextField portField;

	/**
	 * The title passed to the superclass is serviceName plus " Viewer", while viewerName keeps the
	 * bare name for the field labels.
	 */
	public ViewerConnectionPanel(String serviceName, PreferenceNodeInterface prefNode, HostPortSettings settings, MenuToolbarHandler model) {
		super(serviceName + " Viewer", prefNode);
		this.viewerName = serviceName;
		this.settings = settings;
		this.model = model;
	}

	@Override
	public void buildContents() {
		commandField = new JTextField(settings.getClientPath(), 30);
		addLabeledComponent(viewerName + " Viewer Command:", commandField);
		userField = new JTextField(settings.getUsername(), 30);
		addLabeledComponent(viewerName + " User Name:", userField);
		// The password field masks typed characters, and applyChanges reads it through getText
		// like the other fields.
		passwordField = new JPasswordField(settings.getPassword(), 30);
		addLabeledComponent(viewerName + " Password:", passwordField);
		hostField = new JTextField(settings.getHostname(), 30);
		addLabeledComponent(viewerName + " Server Host Name:", hostField);
		// The port is read and written as text, and nothing here checks that it is numeric.
		portField = new JTextField(settings.getPort(), 6);
		addLabeledComponent(viewerName + " Server Port:", portField);
		addVerticalGlue();
	}

	@Override
	public void applyChanges() {
		settings.setClientPath(commandField.getText());
		settings.setUsername(userField.getText());
		settings.setPassword(passwordField.getText());
		settings.setHostname(hostField.getText());
		settings.setPort(portField.getText());
		// All fields are written into settings first, then saved once.
		settings.save();
	}
}
