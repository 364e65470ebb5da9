/*
 * Builds a dialog for a session whose idle time passed its limit: a bold header, the idle
 * monitor's component, a message and a button bound to closeAction, stacked in one column. The
 * monitor is built from the parent's username, description and timeout and is stopped when the
 * dialog closes. The connection, server address and login methods do nothing useful here.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Dialog to be raised when the idle time of a session has exceeded the limiting value
 */
public class SessionTimeoutWindow extends DialogBase
{
    private final static String sessionTimeOutTitle = SessionLockingMessages
            .getLocalizedString("ExternalSessionTimedOutWindow.SessionTimeOut.Title");

    private final static String sessionTimeOutLabel = SessionLockingMessages
            .getLocalizedString("ExternalSessionTimedOutWindow.SessionTimeOut.Label");

    private final static int labelFontSize = 14;

    private final static String sessionTimeOutMessage = SessionLockingMessages
            .getLocalizedString("ExternalSessionTimedOutWindow.SessionTimeOutAction.Message");

    private final SessionIdleMonitor sessionTimer;

    private final JComponent closeSessionButton;

    private final Session toolBarHolder = new Session();

    /**
     * Order matters: the monitor and the button must exist before buildContent adds them, and pack
     * runs after setContent so the dialog fits its content.
     */
    public SessionTimeoutWindow(ItemAccessor parent)
    {
        super(sessionTimeOutTitle, false);
        initialize();
        // The parent's timeout is multiplied by 1000 before it reaches the monitor.
        sessionTimer = new SessionIdleMonitor(parent.getUsername(), parent.getDescription(), parent
                .getTimeout() * 1000);
        closeSessionButton = createButton(closeAction,
                SessionLockingMessages.getLocalizedString("ExternalSessionTimedOutWindow.CloseSession.Button.Label"));
        setContent(buildContent());
        dialog.pack();
    }

    private Component buildContent()
    {
        JComponent result = new JPanel(new GridBagLayout());
        result.setOpaque(false);

        // One builder is changed row by row, so anchor, fill and insets set for a row carry into
        // later rows unless they are overridden.
        GridBagBuilder constraints = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0).setSize(1, 1);

        JLabel header = new JLabel(sessionTimeOutLabel);
        header.setFont(header.getFont().deriveFont(Font.BOLD, labelFontSize));
        // Minimum size pinned to the preferred size so the bold header is not squeezed.
        header.setMinimumSize(header.getPreferredSize());
        header.setText(sessionTimeOutLabel);
        result.add(header, constraints.setLocation(0, 0).setInsets(0, 0, 10, 0).getConstraints());

        result.add(sessionTimer.getComponent(), constraints.setLocation(0, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0,
                0, 10, 0).getConstraints());

        final JTextComponent text = ComponentFactory.createTextComponent("Login.Panel.foreground");
        text.setText(sessionTimeOutMessage);
        result.add(text, constraints.setLocation(0, 2).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0, 0, 10, 0)
                .getConstraints());

        result.add(closeSessionButton, constraints.setLocation(0, 3).setAnchor(GridBagConstraints.CENTER).setInsets(0, 0, 20, 0)
                .getConstraints());

        // The glue in row 4 takes all extra height (weighty 1), pushing the rows above to the top.
        result.add(Box.createVerticalGlue(), constraints.setLocation(0, 4).setAnchor(GridBagConstraints.SOUTH)
                .setFill(GridBagConstraints.VERTICAL, 0.0, 1.0).getConstraints());

        return result;
    }

    /**
     * No connection or server belongs to this dialog, so these return null and login enabling is
     * ignored.
     */
    public ConnectionInfo getConnection()
    {
        return null;
    }

    public void setLoginEnabled(boolean visible)
    { // Nothing
    }

    public String getServerAddress()
    {
        return null;
    }

    public void onClose()
    {
        // Stops the monitor before the base close runs.
        sessionTimer.stop();
        super.onClose();
    }

    public Session getEventHandler()
    {
        return toolBarHolder;
    }
}
