package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The window of a locked session: its user unlocks it with the password (UnlockForm), or closes
 * the session. A session locked because its user was idle also shows for how long.
 */
public class LockedSessionWindow extends DialogBase
{
    /**
     * One message pane shared with the unlock form and returned as the event handler, so the
     * form's messages show in this window.
     */
    private final Session messages = new Session();

    private final UnlockForm unlockForm;

    /** Null unless the session was locked because its user was idle. */
    private final SessionIdleMonitor idleMonitor;

    public LockedSessionWindow(ItemAccessor session, boolean idle)
    {
        super(SessionLockingMessages.getLocalizedString("LockedSessionWindow.Title"), false);
        initialize();
        // The message is in the theme's text colour, as the form's Password label is
        messages.getComponent().putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        messages.getComponent().setForeground(ThemeUtils.getThemeColor("Login.Panel.foreground", UIManager.getColor("Label.foreground")));
        unlockForm = new UnlockForm(session.getBaseUrl(), session.getUsername(), loginButton, messages);
        // The timeout is multiplied by 1000 for the monitor, so a timeout of 900 becomes 900,000.
        idleMonitor = idle ? new SessionIdleMonitor(session.getUsername(), session.getDescription(), session.getTimeout() * 1000) : null;
        // Built only after the form and the monitor exist, since buildContent adds both.
        setContent(buildContent());
        // Enter unlocks; the form's button shows no text.
        dialog.getRootPane().setDefaultButton(unlockForm.getDefaultButton());
        // Packed after the content is set, so the window fits it.
        dialog.pack();
    }

    private Component buildContent()
    {
        JComponent result = new JPanel(new GridBagLayout());
        result.setOpaque(false);
        GridBagBuilder constraints = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(1, 1).setInsets(0, 0, 10, 0);

        // Rows are fixed: logo 0, idle time 1, form 2, button 3; without a monitor row 1 stays
        // empty.
        result.add(getLogo(), constraints.setLocation(0, 0).getConstraints());
        if (idleMonitor != null) {
            result.add(idleMonitor.getComponent(), constraints.setLocation(0, 1).getConstraints());
        }
        result.add(unlockForm.getPanel(), constraints.setLocation(0, 2).getConstraints());
        // setFill and setAnchor change the shared builder, so they come last; only the close
        // button keeps its own size and is centred.
        result.add(createButton(closeAction, SessionLockingMessages.getLocalizedString("LockedSessionWindow.CloseSession.Button.Label")),
                constraints.setLocation(0, 3).setFill(GridBagConstraints.NONE, 0.0, 0.0).setAnchor(GridBagConstraints.CENTER).getConstraints());
        return result;
    }

    /**
     * The server and user are fixed, so the form is ready for the password whenever the window
     * shows.
     */
    @Override
    public void show()
    {
        setLoginEnabled(true);
        super.show();
        // Focus is asked for after showing, since a component not yet shown cannot take it.
        unlockForm.requestFocus();
    }

    @Override
    public void dispose()
    {
        if (idleMonitor != null) {
            // Only an idle lock has a monitor to stop.
            idleMonitor.stop();
        }
        super.dispose();
    }

    @Override
    public ConnectionInfo getConnection()
    {
        return unlockForm.getConnectionInfo();
    }

    @Override
    public void setLoginEnabled(boolean enabled)
    {
        // The form's controls and the login button are switched together.
        unlockForm.setControlsEnabled(enabled);
        loginButton.setEnabled(enabled);
    }

    @Override
    public String getServerAddress()
    {
        return unlockForm.validate();
    }

    @Override
    public Session getEventHandler()
    {
        return messages;
    }
}
