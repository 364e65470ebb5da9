package GuiUtilities.Util;

import java.awt.Toolkit;

/**
 * Alerts with the system beep.
 */
public class DefaultAlerter implements Alerter
{
    /**
     * Each call beeps once; repeated alerts are not merged or throttled.
     */
    public void alert()
    {
        // The platform decides what the beep sounds like.
        Toolkit.getDefaultToolkit().beep();
    }
}
