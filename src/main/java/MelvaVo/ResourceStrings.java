/*
 * Looks up localized text by key in one bundle, held by a single static MessageLocalization that
 * is built when the class is first used.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

public class ResourceStrings
{
    public static final String BUNDLE_NAME = "com.syrobex.viewer.sessionlocking.SessionLockingLocalization"; //$NON-NLS-1$

    private static final MessageLocalization localization = new MessageLocalization(BUNDLE_NAME);

    public static String getLocalizedString(String key)
    {
        return localization.getString(key);
    }

}
