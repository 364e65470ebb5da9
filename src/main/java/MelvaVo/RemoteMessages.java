/*
 * Looks up localized strings by key from one MessageLocalization, built once when the class loads,
 * for the named bundle.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

public class RemoteMessages
{
    public static final String bundleName = "com.syrobex.viewer.remote.RemoteLocalization";

    private static final MessageLocalization localization = new MessageLocalization(bundleName);

    public static String getString(String key)
    {
        return localization.getString(key);
    }
}
