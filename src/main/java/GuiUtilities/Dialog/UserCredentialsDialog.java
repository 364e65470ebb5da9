package GuiUtilities.Dialog;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks the user for a username and password for a service. Ok checks the credentials with the
 * validator; a refused one keeps the dialog open with the reason shown.
 */
public class UserCredentialsDialog extends EnhancedDialog {

    /**
     * A simple interface for credential validation use by the
     * class <code>UserCredentialsDialog</code>. If the value is valid,
     * the <code>validate</code> method returns null. Otherwise,
     * it returns the reason for why the value is invalid.
     */
    public interface UserCredentialValidator {
        /**
         * Returns null when the credentials are acceptable, otherwise the reason to show.
         */
        public String validate(final UserCredentials userCredentials);
    }

    /** What the user entered. */
    public static class UserCredentials {
        private final String mUsername;
        private final String mPassword;
        private final boolean mRemember;

        public UserCredentials(String username, String password, boolean remember) {
            mUsername = username;
            mPassword = password;
            mRemember = remember;
        }

        public String getUsername() {
            return mUsername;
        }

        public String getPassword() {
            return mPassword;
        }

        /** True if the user asked for the credentials to be remembered. */
        public boolean isRemember() {
            return mRemember;
        }
    }

    private final UserCredentialValidator mValidator;
    private final JTextField mUsernameField;
    /**
     * 20 columns wide.
     */
    private final JPasswordField mPasswordField = new JPasswordField(20);
    private final JCheckBox mRememberBox = new JCheckBox("Remember");
    /**
     * The single space gives the label a text height, so its row has room before any error is
     * shown.
     */
    private final JLabel mErrorLabel = new JLabel(" ");
    private UserCredentials mResult;

    /**
     * @param serviceDescription The message telling what the credentials are for
     * @param authenticationType The dialog's title
     * @param rememberValue Whether the Remember box starts checked
     */
    public UserCredentialsDialog(JFrame parent, String serviceDescription, String authenticationType, boolean modal,
            String defaultUsername, boolean rememberValue, UserCredentialValidator validator) {
        super(parent, authenticationType, modal);
        mValidator = validator;
        mUsernameField = new JTextField(defaultUsername, 20);
        mRememberBox.setSelected(rememberValue);

        // A read-only, transparent text area wraps a long description at word boundaries within 30
        // columns, which a JLabel would not do.
        JTextArea message = new JTextArea(serviceDescription);
        message.setEditable(false);
        message.setOpaque(false);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        message.setColumns(30);

        JPanel fields = new JPanel(new GridBagLayout());
        // The builder keeps each setting until it is changed, so size and fill carry over to later
        // rows. For example, the 1x1 size set for the Username label stays for rows 1 to 3. Row 4
        // resets it to 2x1 and keeps fill NONE from the Remember box.
        GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setInsets(3, 3, 3, 3);
        fields.add(message, gbb.setLocation(0, 0).setSize(2, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        fields.add(new JLabel("Username:"), gbb.setLocation(0, 1).setSize(1, 1).setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
        fields.add(mUsernameField, gbb.setLocation(1, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        fields.add(new JLabel("Password:"), gbb.setLocation(0, 2).setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
        fields.add(mPasswordField, gbb.setLocation(1, 2).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        fields.add(mRememberBox, gbb.setLocation(1, 3).setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
        fields.add(mErrorLabel, gbb.setLocation(0, 4).setSize(2, 1).getConstraints());

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Pressing Enter in any field acts as OK.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /** @return The accepted credentials, or null if the dialog was cancelled. */
    public UserCredentials getResult() {
        return mResult;
    }

    @Override
    public void ok() {
        UserCredentials credentials = new UserCredentials(mUsernameField.getText(),
                new String(mPasswordField.getPassword()), mRememberBox.isSelected());
        // With no validator, any credentials are accepted, including empty ones.
        String reason = mValidator == null ? null : mValidator.validate(credentials);
        if (reason != null) {
            mErrorLabel.setText(reason);
            // Packs again so a longer reason fits.
            pack();
            return;
        }
        // Set only for accepted credentials, so a non-null result means the validator passed them.
        mResult = credentials;
        dispose();
    }

    @Override
    public void cancel() {
        // Clears any earlier accepted result, so a later getResult returns null.
        mResult = null;
        dispose();
    }
}
