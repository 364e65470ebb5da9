/*
 * Settings page for the Hermes viewer command, user name and password. buildContents creates three
 * text fields filled from the HermesBrowserLauncher and adds them with labels. applyChanges writes
 * the fields back to the launcher and then asks the HermesViewerLaunchTool to reload.
 * buildContents must run before applyChanges, or the fields are still null.
 */
package MelvaVo;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class HermesLoginDialog extends ConfigPanel {
    private static final int COLUMN_WIDTH = 30;

    private final HermesBrowserLauncher settings;
    private final HermesViewerLaunchTool callback;

    private JTextField commandField, userNameField, passwordField;

    /**
     * The settings page of the launcher, on the launcher's preference node.
     */
    public HermesLoginDialog(ProtocolRepository repository, HermesBrowserLauncher settings, HermesViewerLaunchTool callback) {
        super("Hermes Viewer", settings.getPreferenceManager());
        this.settings = settings;
        this.callback = callback;
    }

    @Override
    public void buildContents() {

        this.commandField = new JTextField(this.settings.getClientPath(), COLUMN_WIDTH);
        this.addLabeledComponent("Hermes Viewer Command:", this.commandField);
        this.userNameField = new JTextField(this.settings.getUsername(), COLUMN_WIDTH);
        this.addLabeledComponent("Hermes User Name:", this.userNameField);
        // A JPasswordField masks the typed characters, but it is read back through getText in
        // applyChanges like the other fields.
        this.passwordField = new JPasswordField(this.settings.getPassword(), COLUMN_WIDTH);
        this.addLabeledComponent("Hermes Password:", this.passwordField);

        this.addVerticalGlue();
    }

    @Override
    public void applyChanges() {

        this.settings.setClientPath(this.commandField.getText());
        this.settings.setUsername(this.userNameField.getText());
        this.settings.setPassword(this.passwordField.getText());
        // Runs after all three setters, so the reload sees the new command, user name and
        // password.
        this.callback.reload();
    }

}
