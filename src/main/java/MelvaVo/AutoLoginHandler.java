package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.UserCredentialsDialog.UserCredentials;
import GuiUtilities.Dialog.UserCredentialsDialogUtilities;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.user.PrivilegeSet;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action to start and stop automatic logins by saving or removing the username and password from
 * the bookmark file.
 *
 */
public class AutoLoginHandler
    extends OsxAwareAction
{
    /**
     * Taken from the context once at construction.
     */
    public ProtocolRepository session;
	private HelpSource context;
    private static final String dialogTitle = AutoLoginMessages.getString("AutoLoginHandler.Dialog.Title");

    /**
     * Constructor. Sets parent frame for status dialogs.
     *
     * @param context the parent frame
     */
    public AutoLoginHandler(final HelpSource context)
    {
    	this.context = context;
        this.session = context.getContext();
    }

    /**
     * Called when the user clicks the automatic login menu item to toggle automatic logins.
     * {@inheritDoc}
     */

    public void executeAction(final ActionEvent e)
    {
    	// The event source must be a JCheckBoxMenuItem, or the cast throws ClassCastException.
    	applyToggle((JCheckBoxMenuItem)e.getSource(), session, context);
        }

    /**
     * The checkbox is set from the bookmark re-read after the attempt, so a cancelled dialog
     * leaves it matching the stored state.
     */
    public static void applyToggle(JCheckBoxMenuItem cb, ProtocolRepository ix, JFrame f) {
	if (!AutoLoginHandler.isAutoLoginEnabled(ix.getServerUrl())) {
            AutoLoginHandler.enableLogin(f, ix);
	} else {
            AutoLoginHandler.disableLogin(f, ix);
        }
        cb.setSelected(AutoLoginHandler.isAutoLoginEnabled(ix.getServerUrl()));
    }


    /**
     * Ask the user for credentials.
     *
     * @param parent the parent frame
     * @param title the dialog title
     * @param username the user's username
     * @param url the URL that requires credentials and is being automatically logged in to
     * @param additionalMessage a message describing something to the user being asked for
     * credentials to login
     *
     * @return the user's credentials; might be <code>null</code>
     */
    private static UserCredentials askCredentials(final JFrame parent, final String title, final String username,
                                                  final URL url, final String additionalMessage)
    {
        // The extra message, if not blank, comes first and is followed by a blank line.
        String message = "";
        if (!StringCheck.isStringBlank(additionalMessage))
        {
            message = message + additionalMessage + "\n\n";
        }
        message = message + MessageFormat.format(AutoLoginMessages.getString("AutoLoginHandler.AuthenticateDialog.Message"), username);

        return UserCredentialsDialogUtilities.showUserCredentialDialog(parent, message, title, username, false,
                new DefaultUserCredentialValidator(ServerUrlBookmarks.findBookmark(url)));
    }

    /**
     * Enables automatic login by storing the user's username and password in the bookmark file.
     *
     * @param frame the parent frame
     * @param ix protocol repository
     */
    private static void enableLogin(final JFrame frame, final ProtocolRepository ix)
    {
        // Sessions without a server store the username with an empty password and show no
        // prompt.
        if (!ix.isEnabled())
        {
            storeCredentials(ix.getServerUrl(), ix.getUsername(), "");
            return;
        }

        final UserCredentials credentials = askCredentials(frame,
                AutoLoginMessages.getString("AutoLoginHandler.EnableLogin.Dialog.Title"), ix.getUsername(), ix.getServerUrl(), "");
        // A null result means the dialog was cancelled, and nothing is stored.
        if (credentials == null)
        {
            return;
        }
        storeCredentials(ix.getServerUrl(), credentials.getUsername(), credentials.getPassword());
        // The isEnabled test is always true here because of the early return above. The
        // notice depends only on the missing MULTIPLE_SESSIONS privilege.
        if(!ix.getUser().getPrivileges().getPrivilegeList().contains(PrivilegeSet.MULTIPLE_SESSIONS) && ix.isEnabled()) {
        	MultiMonitorOptionDialog.showMessageDialog(frame, AutoLoginMessages.getString("AutoLoginHandler.AutomaticLoginEnabled.Message"), dialogTitle, JOptionPane.DEFAULT_OPTION);
        }
    }

    /**
     * Disables automatic login by removing the user's username and password from the bookmark file.
     *
     * @param frame the parent frame
     * @param ix protocol repository
     */
    private static void disableLogin(final JFrame frame, final ProtocolRepository ix)
    {
        // Unsupported servers are cleared without asking for credentials.
        if (!ix.isEnabled())
        {
            clearCredentials(ix.getServerUrl());
            return;
        }

        final ServerLocation bookmark = ServerUrlBookmarks.findBookmark(ix.getServerUrl());
        String additionalMessage = "";
        // Warns when the stored login belongs to a different username than the current session.
        if (bookmark != null && !bookmark.getUsername().equals(ix.getUsername()))
        {
            additionalMessage =
                    MessageFormat.format(AutoLoginMessages.getString("AutoLoginHandler.DisableLogin.Dialog.Message"), bookmark.getUsername());
        }

        // The dialog serves as confirmation. The returned credentials are not used, and clearing
        // proceeds whenever the result is not null.
        final UserCredentials credentials = askCredentials(frame,
                AutoLoginMessages.getString("AutoLoginHandler.DisableLogin.Dialog.Title"), ix.getUsername(), ix.getServerUrl(), additionalMessage);
        if (credentials == null)
        {
            return;
        }
        clearCredentials(ix.getServerUrl());
    }

    /**
     * Store a user's credentials.
     *
     * @param url the URL to log in to automatically in the future
     * @param username the user's username
     * @param password the user's secure password
     */
    private static void storeCredentials(final URL url, final String username, final String password)
    {
        ServerUrlBookmarks.setCredentials(url, username, password);
    }

    /**
     * Clear a user's credentials.
     *
     * @param url the URL that should no longer be logged into automatically
     */
    private static void clearCredentials(final URL url)
    {
        ServerUrlBookmarks.clearLogin(url);
    }

    /**
     * Returns whether or not automatic login is enabled for this URL.
     *
     * @param url the URL to check
     *
     * @return whether or not automatic login is enabled for this URL
     */
    public static boolean isAutoLoginEnabled(final URL url)
    {
        // Requires a bookmark to exist for url, since the result of findBookmark is used directly.
        return ServerUrlBookmarks.findBookmark(url).hasCredentials();
    }
}
