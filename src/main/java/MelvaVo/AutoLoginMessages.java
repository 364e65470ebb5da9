/*
 * Looks up localized auto-login text: one shared MessageLocalization over the named bundle answers
 * every getString key lookup.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

public class AutoLoginMessages
{
    public static final String BUNDLE_NAME =
        "com.syrobex.viewer.autologin.AutoLoginLocalization";

    private static final MessageLocalization messages =
        new MessageLocalization(BUNDLE_NAME);

    public static String getString(String key)
    {
        return messages.getString(key);
    }
}
