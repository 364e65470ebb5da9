/*
 * Settings page that edits the RIS hostname and port as two text fields, loading them from
 * RisPreferences when built and writing them back on apply.
 */
package MelvaVo;

import javax.swing.JTextField;

public class HostnameSettingsPanel extends ConfigPanel
{
	private final RisPreferences settings;
	private JTextField hostnameField;
	private JTextField portField;

	public HostnameSettingsPanel(String name, RisPreferences settings)
	{
		super(name, settings.getPreferences());
		this.settings = settings;
	}

	@Override
	public void buildContents()
	{
		// The fields start from the currently stored values, so the page always opens on what is
		// saved.
		hostnameField = new JTextField(settings.getRisHostname(), 30);
		portField = new JTextField(settings.getRisPort(), 30);

		addLabeledComponent("Hostname URL:", hostnameField);
		addLabeledComponent("Hostname Port:", portField);

		addVerticalGlue();
	}

	@Override
	public void applyChanges()
	{
		// The fields exist only after buildContents has run. The port is stored as the raw text
		// typed, with no number parsing.
		settings.setRisHostname(hostnameField.getText());
		settings.setRisPort(portField.getText());
	}
}
