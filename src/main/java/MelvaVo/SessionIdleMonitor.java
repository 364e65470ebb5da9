/*
 * Shows a localized text giving how long a user's session has been idle, refreshed every thirty
 * seconds by a Swing timer. The idle time starts from the value given to the constructor and grows
 * with wall-clock time since construction; stop must be called to end the updates.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class SessionIdleMonitor
{
    private static final String MINUTES_MESSAGE =
            SessionLockingMessages.getLocalizedString("SessionIdleTimeMonitorPane.IdleTimeInMinutes.Message");
    private static final String HOURS_MESSAGE =
            SessionLockingMessages.getLocalizedString("SessionIdleTimeMonitorPane.IdleTimeInHoursAndMins.Message");
    private static final int UPDATE_INTERVAL_MS = 30 * 1000;

    private final String userName;
    private final String sessionName;

    private final long startTime;
    private final long initialIdleTime;

    private final Timer timer;
    private final JTextArea label;

    public SessionIdleMonitor(String userName, String sessionName, int idleTime)
    {
        this.userName = userName;
        this.sessionName = sessionName;

        this.label = ComponentFactory.createTextArea("Login.Unlock.foreground"); //$NON-NLS-1$
        this.label.setOpaque(false);
        this.initialIdleTime = idleTime;

        // The text is set once now because the timer's first tick only comes after a full
        // interval.
        this.updateLabel(this.initialIdleTime);

        this.startTime = System.currentTimeMillis();

        this.timer = this.createTimer();
        this.timer.start();
    }

    private void updateLabel(long millis)
    {
        // Integer division truncates; e.g. 5,430,000 ms gives 90 minutes, so 1 hour and 30
        // minutes, and 125,000 ms gives 2 minutes.
        long totalMins = (millis / 60 / 1000);
        long totalHours = totalMins / 60;
        long minutes = totalMins % 60;

        if (totalHours > 0)
        {
            // Minutes are padded to two digits here, so 65 minutes reads as hour 1 and minutes 05.
            this.label.setText(MessageFormat.format(
                HOURS_MESSAGE,
                this.userName,
                this.sessionName,
                totalHours,
                String.format("%02d", minutes)));//$NON-NLS-1$
        }
        else
        {
            this.label.setText(MessageFormat.format(MINUTES_MESSAGE, this.userName, this.sessionName, minutes));
        }
    }

    private long computeIdleTime()
    {
        // Elapsed milliseconds since construction plus the initial idle time, which is thus
        // treated as milliseconds.
        return System.currentTimeMillis() - this.startTime + this.initialIdleTime;
    }

    private Timer createTimer()
    {
        return new Timer(
            UPDATE_INTERVAL_MS,
            new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    updateLabel(computeIdleTime());
                }

            });
    }

    public JComponent getComponent()
    {
        return this.label;
    }

    public void stop()
    {
        this.timer.stop();
    }
}
