/*
 * Builds an unlock panel with a password label, a password field and a text-less login button on
 * the first row, and the supplied Session component spanning the row below. As a LoginState it
 * reports an empty password as invalid. getConnectionInfo combines the fixed server URL and
 * username with the typed password in a ConnectionInfo, and getDefaultButton returns the login
 * button.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class UnlockForm implements LoginState
{
	private static final String PASSWORD_LABEL = SessionLockingMessages.getLocalizedString( "UnlockForm.Password.Label" );

	private final JComponent panel;
	private final JPasswordField passwordField;
	private final JButton loginButton;
	private final URL serverUrl;
	private final String username;
	private final Session formPart;

	public UnlockForm( URL serverUrl, String username, Action loginAction, Session formPart )
	{
		this.serverUrl = serverUrl;
		this.username = username;
		this.formPart = formPart;

		passwordField = ComponentFactory.createPasswordField();

		loginButton = ComponentFactory.createButton( loginAction );
		// Clearing the text and border, and turning off opacity, leaves the button with no label
		// or frame.
		loginButton.setText( "" );
		loginButton.setBorder( BorderFactory.createEmptyBorder() );
		loginButton.setOpaque( false );

		// Built last because buildPanel adds passwordField, loginButton and formPart's component,
		// which must already be set.
		panel = buildPanel();
	}

	private JComponent buildPanel()
	{
		JComponent panel = new JPanel( new GridBagLayout() );
		panel.setOpaque( false );

		// One builder is changed by each add below, so every later call keeps the settings left by
		// the one before unless it resets them.
		GridBagBuilder c = new GridBagBuilder() //
				.setFill( GridBagConstraints.NONE, 0, 0 ) //
				.setInsets( 0, 0, 0, 0 ) //
				.setSize( 1, 1 );

		panel.add( ComponentFactory.createLabel( PASSWORD_LABEL ), c.setLocation( 0, 0 ) //
				.setInsets( 0, 0, 0, 10 ) //
				.setAnchor( GridBagConstraints.WEST ) //
				.getConstraints() );

		panel.add( passwordField, c.setLocation( 1, 0 ) //
				.setFill( GridBagConstraints.HORIZONTAL, 1, 0 ) //
				.setSize( 1, 1 ) //
				.getConstraints() );

		panel.add( loginButton, c.setLocation( 2, 0 ) //
				.setSize( 1, 1 ) //
				.setAnchor( GridBagConstraints.EAST ) //
				.setInsets( 0, 0, 1, 0 ) //
				.getConstraints() );

		// Insets are reset to zero here, undoing the bottom inset of 1 left from the button cell.
		panel.add( formPart.getComponent(), c.setLocation( 0, 1 ) //
				.setSize( 3, 1 ) //
				.setAnchor( GridBagConstraints.WEST ) //
				.setFill( GridBagConstraints.HORIZONTAL, 1, 0 ) //
				.setInsets( 0, 0, 0, 0 ) //
				.getConstraints() );

		return panel;
	}

	public JComponent getPanel()
	{
		return panel;
	}

	@Override
	public void requestFocus()
	{
		passwordField.requestFocusInWindow();
	}

	@Override
	public void setControlsEnabled( boolean enabled )
	{
		// Only the password field is enabled or disabled; the login button is left unchanged.
		passwordField.setEnabled( enabled );
	}

	@Override
	public ConnectionInfo getConnectionInfo()
	{
		// Each call reads the field again, looks up the server bookmark by URL and builds a new
		// ConnectionInfo.
		return new ConnectionInfo( ServerUrlBookmarks.findBookmark( serverUrl ), username,
				String.valueOf( passwordField.getPassword() ), false );
	}

	@Override
	public String validate()
	{
		String passwordEntered = String.valueOf( passwordField.getPassword() );

		// Logs only whether the password is empty, never the password itself.
		Log.trace( "Validating login window state. Username [" + username + "], "
				+ "Password empty: " + StringCheck.isStringEmpty( passwordEntered ) + ", "
				+ "Server: [" + serverUrl + "]." );

		if ( StringCheck.isStringEmpty( passwordEntered ) )
		{
			return SessionLockingMessages.getLocalizedString( "UnlockForm.PasswordEmpty.Message" );
		}

		// An empty string means the form is valid; any other text is the message returned for the
		// caller to show.
		return "";
	}

	@Override
	public JButton getDefaultButton()
	{
		return loginButton;
	}
}
