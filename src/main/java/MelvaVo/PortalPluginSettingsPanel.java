package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.JTextField;

/**
 * The settings page of an external PACS viewer launcher: the PACS server URL and the PACS name.
 * The launch action reads the setting each time it runs.
 */
public class PortalPluginSettingsPanel extends ConfigPanel {
    /**
     * This is a column count, not pixels; JTextField derives the width from the font's character
     * width.
     */
    private static final int COLUMN_WIDTH = 30;

    private final PacsNameSetting settings;

    private JTextField urlField, pacsNameField;

    public PortalPluginSettingsPanel(PreferenceNodeInterface node, PacsNameSetting settings, LaunchExternalViewerAction action, String title) {
        super(title, node);
        this.settings = settings;
    }

    @Override
    public void buildContents() {
        // The fields are filled from the current settings each time the contents are built.
        this.urlField = new JTextField(this.settings.getServerBaseUrl(), COLUMN_WIDTH);
        this.addLabeledComponent("PACS URL:", this.urlField);
        this.pacsNameField = new JTextField(this.settings.getPacsName(), COLUMN_WIDTH);
        this.addLabeledComponent("PACS Name:", this.pacsNameField);

        this.addVerticalGlue();
    }

    @Override
    public void applyChanges() {
        // Both values are set before the single save, so they reach the store together.
        this.settings.setServerBaseUrl(this.urlField.getText());
        this.settings.setPacsName(this.pacsNameField.getText());
        this.settings.saveIfModified();
    }
}
