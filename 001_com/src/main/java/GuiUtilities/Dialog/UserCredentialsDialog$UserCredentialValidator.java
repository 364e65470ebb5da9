package GuiUtilities.Dialog;

/**
 * A simple interface for credential validation use by the
 * class <code>UserCredentialsDialog</code>. If the value is valid,
 * the <code>validate</code> method returns null. Otherwise,
 * it returns the reason for why the value is invalid.
 */
public interface UserCredentialsDialog$UserCredentialValidator {
    /**
     * Returns null when the credentials are acceptable, otherwise the reason to show.
     */
    public String validate(final UserCredentialsDialog$UserCredentials userCredentials);
}
