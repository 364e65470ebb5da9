package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import StringUtilities.StringCheck;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  This component is responsible for displaying the login panel gui inside the login window.
 */
public class LoginPanel implements LoginState {

    /**
     * The height used for the main panel so that it stays relatively uniform despite new server list bars being added
     */
    private static final int PANEL_HEIGHT = 340;

    /**
     * Resource key looked up through the localizer each time the offline entry's label is
     * rendered.
     */
    private static final String OFFLINE_LABEL_KEY = "LoginForm.WorkOffline.Label"; //$NON-NLS-1$

    private final JComponent panel;

    /** Initialized during @link {@link #createServerList(URL, boolean)} */
    private final ServerList serverList;

    /** Initialized in the constructor */
    private final LoginFields loginFields;

    /** Initialized during @link {@link #createServerList(URL, boolean)} */
    private OfflineOption offlineOption;

    private final LoginState loginState;
    private final LoginState offlineState;
    private final LoginListener listener;

    /** Initialized during @link {@link #selectState(boolean)} */
    private LoginState currentState;

    /**
     * Creates an instance of the Login Panel
     *
     * @param defaultURL The default server location
     * @param defaultUserName The default user name
     * @param loginAction The login action
     * @param allowOffline If this panel will contain a work offline option
     * @param listener <code>LoginListener</code> which will be updated with login mode and offline mode changes.
     *  <code>null</code> will not receive updates.
     * @param session The session passed on to the login fields
     */
    public LoginPanel(URL defaultURL, String defaultUserName, Action loginAction, boolean allowOffline, LoginListener listener, Session session) {

    	// The username box is built and filled before the login fields exist, since the fields
    	// object and the server list both take it.
    	AutoFillBox usernameBox = ComponentFactory.createUsernameBox();
        // With no default user name the box is filled with the last user name of the launcher
        // preferences.
        usernameBox.setText(defaultUserName == null ? ApplicationHub.getInstance().getLauncherPreferences().getLastUsername() : defaultUserName);

        JPasswordField passwordField = ComponentFactory.createPasswordField();

        // Must run before createServerList, which hands loginFields to the ServerList constructor.
        loginFields = new LoginFields(usernameBox, passwordField, ComponentFactory.createLoginButton(loginAction), session);
        // Also sets offlineOption when offline work is allowed; otherwise offlineOption stays
        // null.
        serverList = createServerList(defaultURL, allowOffline);
        // Registered before loginState and offlineState are built, so a selection event fired this
        // early would reach selectState while both are still null.
        listenForServerSelection();

        // Needs serverList to exist, because the panel wraps its component.
        panel = buildPanel();
        loginState = createLoginState();
        offlineState = createOfflineState();

        // Assigned last, so the two notify calls below are the first updates the listener
        // receives, both false.
        this.listener = listener;
        notifyOffline(false);
        notifyServerMode(false);
    }

    /**
     * Creates an instance of @link {@link ServerList}, adding OfflineOption as appropriate. <br>
     *
     * @param defaultURL the default URL value
     * @param withOffline Sets OfflineOption enabled (if <code>true</code>) or disabled (if <code>false</code>)
     */
    private ServerList createServerList(URL defaultURL, boolean withOffline) {
    	ServerList sList;
    	// Without offline work the list gets an empty option list, so OfflineOption can never be
    	// selected.
    	if (!withOffline) {
    		sList = new ServerList(defaultURL, Collections.<OfflineOption> emptyList(), loginFields);
    	} else {
    		offlineOption = createOfflineOption();
    		sList = new ServerList(defaultURL, Collections.singletonList(offlineOption), loginFields);
    	}
    	return sList;
    }

    /**
     * Detects and reacts to server selection in the server-selection GUI component.
     */
    private void listenForServerSelection() {
    	// Each selection change sets the active state, both listener flags and the login action's
    	// enabled flag together.
    	serverList.addSelectionListener(new ListSelectionListener() {
        	@Override
        	public void valueChanged(ListSelectionEvent event) {
        		// concrete type of the selected item indicates the server type selected
        		Object selectedItem = serverListOf(LoginPanel.this).getSelected();
        		// Offline entry: offline state, then offlineModeChanged(false) and
        		// serverModeChanged(false).
        		if (selectedItem instanceof OfflineOption) {
        			selectStateOf(LoginPanel.this, true);
        			notifyOfflineOf(LoginPanel.this, false);
        			notifyServerModeOf(LoginPanel.this, false);
        			setDefaultButtonEnabledOf(LoginPanel.this, true);
        		} else if (selectedItem instanceof ServerLocation) {
        			selectStateOf(LoginPanel.this, false);
        			notifyOfflineOf(LoginPanel.this, true);
        			notifyServerModeOf(LoginPanel.this, ((ServerLocation) selectedItem).isRemote());
        			setDefaultButtonEnabledOf(LoginPanel.this, true);
        		} else if (selectedItem == null) {
        			notifyOfflineOf(LoginPanel.this, false);
        			notifyServerModeOf(LoginPanel.this, false);
        			setDefaultButtonEnabledOf(LoginPanel.this, false);
        		}

        	}
        });
    }

    /**
     * Notifies this Panel's <code>LoginListener</code> that offline mode has changed.
     *
     * @param offline Whether offline mode has been enabled
     */
    private void notifyOffline(boolean offline) {
        // A null listener is allowed and then gets no updates.
        if (listener != null) {
            listener.offlineModeChanged(offline);
        }
    }

    /**
     * Notifies this Panel's <code>LoginListener</code> that server mode has changed.
     *
     * @param serverMode Whether server mode has been enabled
     */
    private void notifyServerMode(boolean serverMode) {
        if (listener != null) {
            listener.serverModeChanged(serverMode);
        }
    }

    /**
     * Creates OfflineOption with user friendly @link {@link #toString()} label text.
     *
     * @return the newly created OfflineOption instance
     */
    private OfflineOption createOfflineOption() {
        // Anonymous instance; the server list shows it by its toString label.
        return new OfflineOption() {
            @Override
            public String toString() {
                return Localizer.getLocalizedString(OFFLINE_LABEL_KEY);
            }
        };
    }

    /**
     * Selects state and calls @link {@link LoginState#requestFocus()}. <br>
     * Make sure that at least <code>loginState</code> and <code>offlineState</code> have already been initialized.
     */
    private void selectState(boolean selectOffline) {
        // Until the first selection event reaches this line, currentState is null and validate,
        // getConnectionInfo and setControlsEnabled would throw.
        currentState = selectOffline ? offlineState : loginState;
        currentState.requestFocus();
    }

    /**
     * Builds the main panel for this Panel, containing the server list.
     */
    private JComponent buildPanel() {
        JComponent mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setOpaque(false);
        // Only the height is fixed; width stays at the layout's preferred width.
        mainPanel.setPreferredSize(new Dimension(mainPanel.getPreferredSize().width, PANEL_HEIGHT));

        GridBagBuilder ctx = new GridBagBuilder();
        mainPanel.add(serverList.getComponent(), ctx.setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());

        return mainPanel;
    }

    public JComponent getPanel() {
		return panel;
	}

    /**
     * If <code>serverList</code> has no selected option, then that component will be given focus. Otherwise if the
     * <code>UserNameBox</code> is empty, it will be given focus. Otherwise <code>PasswordField</code> will be given
     * focus. This method uses @link {@link JComponent#requestFocusInWindow()} to change focus.
     */
    @Override
    public void requestFocus() {
        // Compares against an empty string, so a null selection does not take this branch.
        if ("".equals(serverList.getSelected())) {
            serverList.getComponent().requestFocusInWindow();
        } else if (StringCheck.isStringEmpty(loginFields.getUserNameField().getText())) {
            loginFields.getUserNameField().requestFocusInWindow();
        } else {
            loginFields.getPasswordField().requestFocusInWindow();
        }
    }

    /**
     * This method delegates to a LoginState's @link {@link LoginState#validate()} method.
     *
     * @return The message returned by the LoginState's method, indicating validation errors
     */
    @Override
    public String validate() {
        return currentState.validate();
    }

    /**
     * This method enables/disables all fields of the current state, then the server list.
     */
    @Override
    public void setControlsEnabled(boolean value) {
        // The online state already toggles the server list itself; it is set again here for both
        // states.
        currentState.setControlsEnabled(value);
        serverList.setEnabled(value);
    }

    /**
     * Returns the connection info gathered from user input by the current state.
     *
     * @return connectionInfo used to authenticate the user and connect to the server
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        return currentState.getConnectionInfo();
    }

    /**
     * Returns the default button for this Login Panel.
     */
    @Override
    public JButton getDefaultButton() {
        return loginFields.getResetButton();
    }

    /**
     * Returns the list of available servers displayed by this widget.
     *
     */
    public ServerList getServerList() {
    	return serverList;
    }

    public void refreshServers() {
    	serverList.refresh();
    }

    /**
     * Creates the LoginState used for handling the mode when the user connect to a remote server
     */
    private LoginState createLoginState() {
        // Online state: needs username, password and a server that is either a ServerLocation or a
        // string that parses as a URL.
        return new LoginState() {

            /**
             * Relies on the parent component to give focus.
             */
            @Override
            public void requestFocus() {
                // This method is left blank since requestFocus() is handled by the parent panel
            }

            // Returns null; the panel's own getDefaultButton supplies the login button.
            @Override
            public JButton getDefaultButton() {
                return null;
            }

            @Override
            public String validate() {
                String username = loginFieldsOf(LoginPanel.this).getUserNameField().getText();
                // The password goes into the log only as an empty or not-empty flag.
                String password = new String(loginFieldsOf(LoginPanel.this).getPasswordField().getPassword());
                Object selectedItem = serverListOf(LoginPanel.this).getSelected();
                Log.trace(String.format(
                		"Validating login window state. Username [%s], Password empty: %s, Server: [%s].", //$NON-NLS-1$
                		username, StringCheck.isStringEmpty(password), selectedItem));
                // Checks run in order and the first failure's message is returned; an empty string
                // means valid.
                if (StringCheck.isStringEmpty(username)) {
                    return Localizer.getLocalizedString("LoginForm.UsernameEmpty.Message"); //$NON-NLS-1$
                }
                if (StringCheck.isStringEmpty(password)) {
                    return Localizer.getLocalizedString("LoginForm.PasswordEmpty.Message"); //$NON-NLS-1$
                }
                // Anything that is not a ServerLocation is cast to String here, so a different
                // selected type would throw ClassCastException.
                if (!(selectedItem instanceof ServerLocation)) {
                    // a server address entered by hand arrives as a plain string
                    try {
                        ServerLocation.parseUrl((String) selectedItem);
                    } catch (MalformedURLException e) {
                        return MessageFormat.format(Localizer.getLocalizedString("LoginForm.InvalidServerUrl.Message"), //$NON-NLS-1$
                            selectedItem);
                    }
                }
                // Empty string signals success to callers of validate.
                return ""; //$NON-NLS-1$
            }

            @Override
            public void setControlsEnabled(boolean value) {
                LoginPanel.serverListOf(LoginPanel.this).setEnabled(value);
                LoginPanel.loginFieldsOf(LoginPanel.this).getUserNameField().setEnabled(value);
                LoginPanel.loginFieldsOf(LoginPanel.this).getPasswordField().setEnabled(value);
            }

            @Override
            public ConnectionInfo getConnectionInfo() {
                Object selectedItem = serverListOf(LoginPanel.this).getSelected();
                // getConnectionInfo relies on validate having passed; a string that fails to parse
                // here is reported as a TaskRuntimeException.
                if (selectedItem instanceof ServerLocation) {
                    return new ConnectionInfo((ServerLocation) selectedItem, loginFieldsOf(LoginPanel.this).getUserNameField().getText(),
                        new String(loginFieldsOf(LoginPanel.this).getPasswordField().getPassword()), false);
                } else {
                    try {
                        URL serverUrl = ServerLocation.parseUrl((String) selectedItem);
                        return new ConnectionInfo(serverUrl, loginFieldsOf(LoginPanel.this).getUserNameField().getText(), new String(
                            loginFieldsOf(LoginPanel.this).getPasswordField().getPassword()), false);
                    } catch (MalformedURLException e) {
                        // Reached only when validate was skipped or the selection changed after it
                        // ran.
                        throw new TaskRuntimeException("URL should have already been validated.", e); //$NON-NLS-1$
                    }
                }

            }

        };
    }

    /**
     * Creates the LoginState used for handling the offline mode
     */
    private LoginState createOfflineState() {
        // Offline state: only the username is required and the password field is ignored.
        return new LoginState() {

            /**
             * Relies on the parent component to give focus.
             */
            @Override
            public void requestFocus() {
                // This method is left blank since requestFocus() is handled by the parent panel
            }

            @Override
            public JButton getDefaultButton() {
                // We have no buttons here.
                return null;
            }

            @Override
            public String validate() {
                String username = loginFieldsOf(LoginPanel.this).getUserNameField().getText();
                Log.trace(String.format("Validating login window state. Username [%s], Working offline.", username)); //$NON-NLS-1$
                // Reads the username box a second time instead of reusing the logged value.
                if (StringCheck.isStringEmpty(loginFieldsOf(LoginPanel.this).getUserNameField().getText())) {
                    return Localizer.getLocalizedString("LoginForm.UsernameEmpty.Message"); //$NON-NLS-1$
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public void setControlsEnabled(boolean value) {
            	// Toggles the list's component directly, unlike the online state, which calls
            	// ServerList.setEnabled.
            	serverListOf(LoginPanel.this).getComponent().setEnabled(value);
            	loginFieldsOf(LoginPanel.this).getUserNameField().setEnabled(value);
            }

            @Override
            public ConnectionInfo getConnectionInfo() {
                // Fixed placeholder password "none" and offline flag true; the location is the
                // standalone viewer's own URL, as LoginFlow uses for standalone mode.
                return new ConnectionInfo(OfflineLocation.getViewerJarUrl(), loginFieldsOf(LoginPanel.this).getUserNameField().getText(),
                    "none", //$NON-NLS-1$
                    true);
            }

        };
    }

    /**
     * Enables/Disables the action of the login button
     *
     * @param value Whether the login button should be enabled or not
     */
    private void setDefaultButtonEnabled(boolean value) {
        // Disables the button's Action, which also disables every other control that shares the
        // action.
        loginFields.getResetButton().getAction().setEnabled(value);
    }

	/**
	 * Static accessors let the anonymous inner classes reach private members through an explicit
	 * panel reference.
	 */
	public static ServerList serverListOf(LoginPanel panel) {
	    return panel.serverList;
    }

	public static void selectStateOf(LoginPanel panel, boolean selectOffline) {
	    panel.selectState(selectOffline);
    }

	public static void notifyOfflineOf(LoginPanel panel, boolean offline) {
	    panel.notifyOffline(offline);
    }

	public static void notifyServerModeOf(LoginPanel panel, boolean serverMode) {
	    panel.notifyServerMode(serverMode);
    }

	public static void setDefaultButtonEnabledOf(LoginPanel panel, boolean value) {
	    panel.setDefaultButtonEnabled(value);
    }

	public static LoginFields loginFieldsOf(LoginPanel panel) {
	    return panel.loginFields;
    }
}
