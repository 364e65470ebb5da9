package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

/**
 * Shared lookup of localized session locking strings, keyed against BUNDLE_NAME.
 */
public class SessionLockingMessages
{
    public static final String BUNDLE_NAME =
        "com.syrobex.viewer.sessionlocking.SessionLockingLocalization";

    /**
     * Created once, when the class initializes, and shared by every lookup.
     */
    private static final MessageLocalization messages =
        new MessageLocalization(BUNDLE_NAME);

    public static String getLocalizedString(String key)
    {
        return messages.getString(key);
    }
}
