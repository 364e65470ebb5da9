/*
 * Opens a credentials dialog centred on a parent frame and returns whatever the dialog reports as
 * its result. Every overload funnels into the six-argument form, filling in an empty default
 * username, true for rememberValue, and a shared validator whose validate returns null. That form
 * builds the dialog with true as its fourth constructor argument, centres it, shows it with
 * setVisible and then returns getResult().
 */
package GuiUtilities.Dialog;

import GuiUtilities.Util.GuiUtilities;

import javax.swing.JFrame;

/**
 * Utility class for quickly accessing user credentials for a given service.
 * It uses a <code>UserCredentialsDialog</code> to query the user for its username
 * and password.
 */
public class UserCredentialsDialogUtilities {
    /**
     * Shared by the overloads that take no validator; its validate returns null for any
     * credentials.
     */
    private static final UserCredentialsDialog.UserCredentialValidator NULL_CREDENTIAL_VALIDATOR = createNullUserCredentialValidator();

	public static UserCredentialsDialog.UserCredentials showUserCredentialDialog(JFrame parent, String serviceDescription, String authenticationType) {
		return showUserCredentialDialog(parent, serviceDescription, authenticationType, "", true);
	}

    public static UserCredentialsDialog.UserCredentials showUserCredentialDialog(
            JFrame parent,
            String serviceDescription,
            String authenticationType,
            UserCredentialsDialog.UserCredentialValidator validator) {
        return showUserCredentialDialog(parent, serviceDescription, authenticationType, "", true, validator);
    }

	public static UserCredentialsDialog.UserCredentials showUserCredentialDialog(
			JFrame parent,
			String serviceDescription,
			String authenticationType,
			String defaultUsername,
			boolean rememberValue) {
        return showUserCredentialDialog(
                parent, serviceDescription, authenticationType, defaultUsername, rememberValue, NULL_CREDENTIAL_VALIDATOR);
    }

	public static UserCredentialsDialog.UserCredentials showUserCredentialDialog(
			JFrame parent,
			String serviceDescription,
			String authenticationType,
			String defaultUsername,
			boolean rememberValue,
            UserCredentialsDialog.UserCredentialValidator validator) {
		UserCredentialsDialog dialog = new UserCredentialsDialog(
				parent, serviceDescription, authenticationType, true, defaultUsername, rememberValue, validator);
		GuiUtilities.centerWindowOnParent(parent, dialog);

		dialog.setVisible(true);
		// The result is read as soon as setVisible returns, so it reflects the user's input only
		// if setVisible blocks until the dialog closes, as it does for a modal dialog.
		return dialog.getResult();
	}

    private static UserCredentialsDialog.UserCredentialValidator createNullUserCredentialValidator() {
        return new UserCredentialsDialog.UserCredentialValidator() {
            public String validate(final UserCredentialsDialog.UserCredentials userCredentials) {
                return null;
            }
        };
    }

    /**
     * Manual demo: shows a 400 by 400 parent frame and opens the dialog with default username
     * "allo" and rememberValue true. It then disposes the frame and exits the JVM, whatever
     * credentials came back.
     */
    public static void main(String[] args) {
        JFrame toto = new JFrame("PARENT!");
        toto.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        toto.setSize(400,400);
        toto.setVisible(true);

        String message = "Enter the username and password for PACS 'RNDSTD1 HDHJD DJDHD DHDHD DHDHDHDHDH " +
                "DHDHDHDHDH HDHDHD' ";
        showUserCredentialDialog(toto, message, "User Authentication", "allo", true);
        int toto2 = 0;
        toto.dispose();
        System.exit(0);
    }
}
