/*
 * Builds the login dialog: a logo, a column of action buttons and a LoginPanel that holds the
 * server list and connection details. The profile and account buttons open pages on the selected
 * server through UrlLauncher, and the bookmarks button opens the bookmark window. An optional
 * button switches the interface between English and French and relabels everything. Callbacks from
 * the panel enable or disable actions, and some buttons' visibility follows their action's enabled
 * state. When the dialog is first shown with no server bookmarks, the user is asked to create one
 * or dismiss the dialog.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Preferences.LanguageType;

import com.syrobex.lib.process.UrlLauncher;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class LoginWindow extends DialogBase
{
	private static final String LOGIN_TITLE_KEY = "MainLoginWindow.Login.Window.Title"; //$NON-NLS-1$
	private static final String CLOSE_SESSION_KEY = "MainLoginWindow.CloseSession.Button.Label"; //$NON-NLS-1$
	private static final String MY_PROFILE_KEY = "MainLoginWindow.MyProfile.Button.Label"; //$NON-NLS-1$
	private static final String APPLY_ACCOUNT_KEY = "MainLoginWindow.ApplyForAccount.Button.Label"; //$NON-NLS-1$
	private static final String EDIT_BOOKMARKS_KEY = "MainLoginWindow.EditBookmarks.Button.Label"; //$NON-NLS-1$
	private static final Object CLOSE_ACTION_KEY = "CLOSE_ACTION"; //$NON-NLS-1$

	private final Action myProfileAction;
	private final Action createAccountAction;
	private final Action editBookmarksAction;

	private final LoginPanel loginPanel;
	private final Session stateListener = new Session();

	private JButton myProfileButton;
	private JButton createAccountButton;
	private JButton editBookmarksButton;
	private JButton closeSessionButton;
	private JButton languageButton;

	public LoginWindow(final URL autoConnectHost, final String userName, final boolean enableOffline)
	{
		// The title is the localized pattern filled with the display version; refreshLabels
		// rebuilds it the same way after a language change.
		super(MessageFormat.format(Localizer.getLocalizedString(LOGIN_TITLE_KEY), ProductInfo.getDisplayVersion()), true);
		// initialize() runs before the actions and the LoginPanel are built; the panel is handed
		// loginButton, a field this class does not declare.
		this.initialize();

		myProfileAction = createMyProfileAction();
		createAccountAction = createCreateAccountAction();
		editBookmarksAction = createBookmarksAction();
		loginPanel = new LoginPanel(autoConnectHost, userName, loginButton, enableOffline, createLoginListener(), stateListener);

		this.setContent(buildLoginPanel());
		this.dialog.getRootPane().setDefaultButton(loginPanel.getDefaultButton());
		// Escape pressed anywhere inside the dialog triggers closeAction, because the binding is
		// placed in the root pane's ancestor-of-focused-component input map.
		this.dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_ACTION_KEY);
		this.dialog.getRootPane().getActionMap().put(CLOSE_ACTION_KEY, closeAction);

		loginButton.setEnabled(false);
	}

	@Override
	public void close()
	{
		// The server list is refreshed before the inherited close runs.
		loginPanel.refreshServers();
		super.close();
	}

	private LoginListener createLoginListener()
	{
		return new LoginListener()
		{
			@Override
			public void serverModeChanged(final boolean isActive)
			{
				// Enabling or disabling this action also shows or hides its button, through
				// bindVisibility.
				getCreateAccountAction(LoginWindow.this).setEnabled(isActive);
			}

			@Override
			public void offlineModeChanged(final boolean isActive)
			{
				getBookmarksAction(LoginWindow.this).setEnabled(isActive);
			}
		};
	}

	private Action createMyProfileAction()
	{
		final AbstractAction myProfileAction = new AbstractAction(Localizer.getLocalizedString(MY_PROFILE_KEY))
		{
			public void actionPerformed(final ActionEvent e)
			{
				launchPage(LoginWindow.this, "InteleBrowser/app?page=MyProfile", "myProfileAction"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};

		setButtonIcons(myProfileAction, "MyProfile_32Normal.png", "MyProfile_32MouseOver.png"); //$NON-NLS-1$ //$NON-NLS-2$
		return myProfileAction;
	}

	private Action createCreateAccountAction()
	{
		final AbstractAction createAccountAction = new AbstractAction(Localizer.getLocalizedString(APPLY_ACCOUNT_KEY))
		{
			public void actionPerformed(final ActionEvent e)
			{
				launchPage(LoginWindow.this, "IntelePACS/Home?Action=newsignup", "createAccountAction"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};

		setButtonIcons(createAccountAction, "CreateAccount_32Normal.png", "CreateAccount_32MouseOver.png"); //$NON-NLS-1$ //$NON-NLS-2$
		return createAccountAction;
	}

	private void launchPage(final String fileName, final String action)
	{
		final Object connectionInfo = loginPanel.getServerList().getSelected();
		// Anything other than a ServerLocation in the selection, including no selection at all,
		// gets an error dialog, and no page is opened.
		if (!(connectionInfo instanceof ServerLocation)) {
			MultiMonitorOptionDialog.showMessageDialog(dialog,
					Localizer.getLocalizedString("MainLoginWindow.ChooseServer.Dialog.Message"), //$NON-NLS-1$
					Localizer.getLocalizedString("MainLoginWindow.ChooseServer.Dialog.Title"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE
			);
			return;
		}
		try {
			final ServerLocation address = (ServerLocation) connectionInfo;
			// The page path is resolved against the server's base URL by standard URL resolution,
			// so a base ending in a slash keeps its full path and a base without one loses its
			// last path segment.
			final URL absoluteUrl = new URL(address.getUrl(), fileName);
			new UrlLauncher(absoluteUrl, action, true).launch();
		}
		catch (final IOException e) {
			// Failures are only printed; the user sees no message.
			e.printStackTrace();
		}
	}

	private Action createBookmarksAction()
	{
		final AbstractAction editBookmarksAction = new AbstractAction(Localizer.getLocalizedString(EDIT_BOOKMARKS_KEY))
		{
			public void actionPerformed(final ActionEvent e)
			{
				final BookmarkWindow bookmarkWindow = BookmarkWindow.getInstance();
				// The shared BookmarkWindow is set to dispose on close and centred over this
				// dialog each time it is opened.
				bookmarkWindow.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				GuiUtilities.centerWindowOnParent(LoginWindow.this.dialog, bookmarkWindow);
				bookmarkWindow.setVisible(true);
			}
		};

		setButtonIcons(editBookmarksAction, "EditBookmarks_32Normal.png", "EditBookmarks_32MouseOver.png"); //$NON-NLS-1$ //$NON-NLS-2$
		return editBookmarksAction;
	}

	@Override
	public void show()
	{
		loginPanel.requestFocus();
		// Visibility is read before super.show, so the bookmark prompt appears only when the
		// dialog goes from hidden to shown, not when show is called on a dialog that is already
		// visible.
		final boolean wasVisible = dialog.isVisible();
		super.show();

		if (!wasVisible)
		{
			promptBookmarks();
		}
	}

	private JComponent buildLoginPanel()
	{
		final JComponent panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		final GridBagBuilder gridBag = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST).setInsets(0, 0, 0, 0).setSize(1, 1);

		// Two columns: the logo, stretching glue and the button panel stack in column 0, rows 0 to
		// 2, while the login panel spans all three rows in column 1 and takes all extra width and
		// height.
		panel.add(getLogo(), gridBag.setFill(GridBagConstraints.HORIZONTAL, 0, 0).setLocation(0, 0).setInsets(0, 10, 0, 25).getConstraints());
		panel.add(Box.createGlue(), gridBag.setFill(GridBagConstraints.VERTICAL, 0, 1).setLocation(0, 1).getConstraints());
		panel.add(createButtonPanel(), gridBag.setLocation(0, 2).setInsets(0, 0, 65, 15).getConstraints());
		panel.add(loginPanel.getPanel(), gridBag.setLocation(1, 0).setSize(1, 3).setFill(GridBagConstraints.BOTH, 1, 1).setInsets(8, 30, 0, 0).getConstraints());

		return panel;
	}

	private JPanel createButtonPanel()
	{
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		final GridBagBuilder gridBag = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST).setInsets(3, 0, 0, 0).setSize(1, 1);

		myProfileButton = createButton(myProfileAction, Localizer.getLocalizedString(MY_PROFILE_KEY));
		bindVisibility(myProfileButton);

		createAccountButton = createButton(createAccountAction, Localizer.getLocalizedString(APPLY_ACCOUNT_KEY));
		bindVisibility(createAccountButton);

		int components = 0;
		// The language switch appears only when no workflow session exists and the system property
		// named -enableIVFrench equals "true", ignoring case; an unset property yields false.
		if (WorkflowService.getInstance().getSessionCount() == 0 && Boolean.valueOf(System.getProperty("-enableIVFrench"))) //$NON-NLS-1$
		{
			languageButton = createLanguageButton();
			// components counts rows, so each button lands on the next row, and the language
			// button, when present, pushes the others down by one.
			panel.add(languageButton, gridBag.setLocation(0, components++).getConstraints());
		}

		panel.add(createAccountButton, gridBag.setLocation(0, components++).getConstraints());
		panel.add(myProfileButton, gridBag.setLocation(0, components++).getConstraints());

		editBookmarksButton = createButton(editBookmarksAction, Localizer.getLocalizedString(EDIT_BOOKMARKS_KEY));
		panel.add(editBookmarksButton, gridBag.setLocation(0, components++).getConstraints());

		closeSessionButton = createButton(closeAction, Localizer.getLocalizedString(CLOSE_SESSION_KEY));
		panel.add(closeSessionButton, gridBag.setLocation(0, components++).getConstraints());

		// The 170-pixel strut keeps the button column at least that wide, however short the labels
		// are.
		panel.add(Box.createHorizontalStrut(170), gridBag.setLocation(0, components++).getConstraints());

		return panel;
	}

	private JButton createLanguageButton()
	{
		// The action's name holds the language to switch to, not the current one.
		final String initialName = getOtherLanguageName();

		final AbstractAction changeLanguageAction = new AbstractAction(initialName)
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final String languageString = (String) this.getValue(Action.NAME);
				// Looks up the language from the label, applies it, then recomputes the label
				// after the default locale has changed; e.g. with an English default the label is
				// the French UI string, a click makes French the default, and the label becomes
				// the English UI string.
				selectLanguage(LanguageType.lookupByUiString(languageString));

				this.putValue(Action.NAME, getOtherLanguageLabel());
				refreshLabelsOf(LoginWindow.this);
			}
		};

		setButtonIcons(changeLanguageAction, "language_32Normal.png", "language_32MouseOver.png"); //$NON-NLS-1$
		return createButton(changeLanguageAction, initialName);
	}

	private static String getOtherLanguageName()
	{
		// Only the language code is compared, so any French-language locale counts as French,
		// whatever its country.
		if (Locale.getDefault().getLanguage().equals(LanguageType.FRENCH.getLocale().getLanguage()))
		{
			return LanguageType.ENGLISH.getUiString();
		}
		else
		{
			return LanguageType.FRENCH.getUiString();
		}
	}

	private static void applyLanguage(final LanguageType preferredType)
	{
		// Changes both the JVM default locale and Swing's default component locale, then stores
		// the enum name in the launcher preferences so the choice persists.
		Locale.setDefault(preferredType.getLocale());
		JComponent.setDefaultLocale(Locale.getDefault());
		ApplicationHub.getInstance().getLauncherPreferences().setLastLanguage(preferredType.name());
	}

	private void refreshLabels()
	{
		// Listeners are told of the language change first, the status message is cleared, and then
		// each button and the title are relabelled from the localizer.
		ExceptionDispatcher.getInstance().fireEvent(new LanguageChangedEvent(this));
		stateListener.clearMessage();

		closeSessionButton.setText(Localizer.getLocalizedString(CLOSE_SESSION_KEY));
		createAccountButton.setText(Localizer.getLocalizedString(APPLY_ACCOUNT_KEY));
		myProfileButton.setText(Localizer.getLocalizedString(MY_PROFILE_KEY));
		editBookmarksButton.setText(Localizer.getLocalizedString(EDIT_BOOKMARKS_KEY));
		// The language button text is read back from its action name, which the click handler has
		// already switched to the other language.
		languageButton.setText((String) languageButton.getAction().getValue(Action.NAME));

		dialog.setTitle(MessageFormat.format(Localizer.getLocalizedString(LOGIN_TITLE_KEY), ProductInfo.getDisplayVersion()));
	}

	private static void bindVisibility(final JButton button)
	{
		button.getAction().addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(final PropertyChangeEvent evt)
			{
				// Only the "enabled" property is watched; the call after registration syncs
				// visibility with the action's current state.
				if ("enabled".equals(evt.getPropertyName())) //$NON-NLS-1$
				{
					button.setVisible((Boolean) evt.getNewValue());
				}
			}
		});
		button.setVisible(button.getAction().isEnabled());
	}

	private void promptBookmarks()
	{
		// The prompt appears only when the server list is empty.
		if (loginPanel.getServerList().isEmpty())
		{
			final Object[] options = { Localizer.getLocalizedString("MainLoginWindow.NoServerBookmark.Dialog.Option1"), //$NON-NLS-1$
					Localizer.getLocalizedString("MainLoginWindow.NoServerBookmark.Dialog.Option2") //$NON-NLS-1$
			};
			final int selection = MultiMonitorOptionDialog.showOptionDialog(dialog,
					Localizer.getLocalizedString("MainLoginWindow.NoServerBookmark.Dialog.Message"), //$NON-NLS-1$
					Localizer.getLocalizedString("MainLoginWindow.NoServerBookmark.Dialog.Title"), //$NON-NLS-1$
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null, // don't use a custom Icon
					options, // the titles of buttons
					options[0]
			);

			// Option index 1 dismisses the dialog and 0 opens the new-bookmark dialog; any other
			// result, such as -1 when the option dialog is closed, does nothing.
			if (selection == 1)
			{
				this.dismiss();
			}
			else if (selection == 0)
			{
				final ServerLocation location = BookmarkDialog.showNewBookmarkDialog(JOptionPane.getFrameForComponent(dialog), BookmarkWindow.NEW_BOOKMARK);
				// A null result means no bookmark was created and nothing is saved; otherwise the
				// new location becomes the default server.
				if (location != null)
				{
					ApplicationHub.getInstance().getLauncherPreferences().setDefaultServer(location);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public ConnectionInfo getConnection()
	{
		return loginPanel.getConnectionInfo();
	}

	/** {@inheritDoc} */
	@Override
	public void setLoginEnabled(final boolean enabled)
	{
		// Disabling the profile and account actions also hides their buttons, through
		// bindVisibility.
		myProfileAction.setEnabled(enabled);
		createAccountAction.setEnabled(enabled);
		editBookmarksAction.setEnabled(enabled);
		loginPanel.setControlsEnabled(enabled);
		// The language button exists only when createButtonPanel created it, hence the null check.
		if (languageButton != null)
		{
			languageButton.setEnabled(enabled);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getServerAddress()
	{
		// Returns whatever LoginPanel.validate produces as the server address.
		return loginPanel.validate();
	}

	/** {@inheritDoc} */
	@Override
	public Session getEventHandler()
	{
		return stateListener;
	}

	// Accessors used by the anonymous inner classes.

	public static Action getCreateAccountAction(final LoginWindow loginWindow)
	{
		return loginWindow.createAccountAction;
	}

	public static Action getBookmarksAction(final LoginWindow loginWindow)
	{
		return loginWindow.myProfileAction;
	}

	public static void launchPage(final LoginWindow loginWindow, final String fileName, final String action)
	{
		loginWindow.launchPage(fileName, action);
	}

	public static void selectLanguage(final LanguageType preferredType)
	{
		applyLanguage(preferredType);
	}

	public static String getOtherLanguageLabel()
	{
		return getOtherLanguageName();
	}

	public static void refreshLabelsOf(final LoginWindow loginWindow)
	{
		loginWindow.refreshLabels();
	}
}
