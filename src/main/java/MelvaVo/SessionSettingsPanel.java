/*
 * Preferences panel with fields for a server URL, a user name and a password, prefilled from the
 * settings module. Any edit shows a session-reset warning row, provided the module reports itself
 * available. applyChanges writes all three values back and refreshes availability only when at
 * least one field differs from its stored value. buildContents must run first, because it creates
 * the fields that the other methods read.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SessionSettingsPanel extends ConfigPanel {
    public static final String SESSION_RESET_WARNING = "Changing these settings will reset your GE OneView session.";
    private ViewerPreferencesModule settings;
    private JTextField urlField;
    private JTextField userNameField;
    private JTextField passwordField;
    private JPanel warningPanel;

    public SessionSettingsPanel(ViewerPreferencesModule s) {
        super("GE OneView", s.getContext().getPreferenceNodeManager(s.getApplication().getLaunchPath()));
        this.settings = s;
    }

    @Override
    public void buildContents() {
        // One listener serves all three fields; every insert, remove or attribute change calls
        // onFieldChanged.
        DocumentListener displayListener = new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {

                SessionSettingsPanel.onFieldChanged(SessionSettingsPanel.this);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {

                SessionSettingsPanel.onFieldChanged(SessionSettingsPanel.this);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {

                SessionSettingsPanel.onFieldChanged(SessionSettingsPanel.this);
            }
        };
        urlField = new JTextField(settings.getBaseUrl(), 30);
        urlField.getDocument().addDocumentListener(displayListener);
        this.addLabeledComponent("GE OneView URL:", urlField);
        userNameField = new JTextField(settings.getUsername(), 30);
        userNameField.getDocument().addDocumentListener(displayListener);
        this.addLabeledComponent("GE OneView User Name:", userNameField);
        passwordField = new JPasswordField(settings.getPassword(), 30);
        passwordField.getDocument().addDocumentListener(displayListener);
        this.addLabeledComponent("GE OneView Password:", passwordField);

        // The warning row holds an icon in column 0 and wrapping text in column 1. It is added at
        // row 10, spans three columns and starts hidden.
        warningPanel = new JPanel(new GridBagLayout());
        GridBagBuilder warningConstraints = new GridBagBuilder().setInsets(10, 5, 10, 5).setAnchor(GridBagConstraints.NORTH);
        warningPanel.add(new JLabel("", IconLoader.getScaledIcon("warning.png", 20, 20),
                SwingConstants.LEFT), warningConstraints.setLocation(0, 2).getConstraints());
        StringBuilder sb = new StringBuilder();
        sb.append(SessionSettingsPanel.SESSION_RESET_WARNING);
        JTextArea warning = new JTextArea(sb.toString());
        warning.setWrapStyleWord(true);
        warning.setLineWrap(true);
        warning.setEditable(false);
        // With opaque off, the panel background shows through, so the text area reads like a
        // label.
        warning.setOpaque(false);
        warning.setColumns(40);
        warningPanel.add(warning, warningConstraints.setLocation(1, 2).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        add(warningPanel, warningConstraints.setLocation(0, 10).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(3, 1).getConstraints());
        warningPanel.setVisible(false);
        addVerticalGlue();
    }

    /**
     * This only ever shows the row. Once shown, it stays visible until buildContents hides it
     * again, even if the edits are undone.
     */
    private void updateWarningVisibility() {
        if (settings.isAvailable()) {
            warningPanel.setVisible(true);
        }
    }

    private boolean hasChanges() {
        String newUrl = urlField.getText();
        String newUsername = userNameField.getText();
        String newPassword = passwordField.getText();
        String oldUrl = settings.getBaseUrl();
        String oldUsername = settings.getUsername();
        String oldPassword = settings.getPassword();
        // A null stored value counts as unchanged while the field is empty. For example, stored
        // null with "" is false, but stored "a" with "a " is true.
        boolean urlChanged = oldUrl == null ? !newUrl.isEmpty() : !oldUrl.equals(newUrl);
        boolean nameChanged = oldUsername == null ? !newUsername.isEmpty() : !oldUsername.equals(newUsername);
        boolean passwordChanged = oldPassword == null ? !newPassword.isEmpty() : !oldPassword.equals(newPassword);
        return urlChanged || nameChanged || passwordChanged;
    }

    @Override
    public void applyChanges() {
        if (hasChanges()) {
            // All three values are written even when only one changed.
            settings.setBaseUrl(urlField.getText());
            settings.setUsername(userNameField.getText());
            settings.setPassword(passwordField.getText());
            settings.refreshAvailability();
        }
    }

    public static void onFieldChanged(SessionSettingsPanel p) {
        p.updateWarningVisibility();
    }
}
