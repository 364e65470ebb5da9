/*
 * Resolves a message key against the launcher localization bundle, building a new
 * MessageLocalization on each call.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

public class Localizer {
    public static final String LOCALIZATION_BUNDLE = "com.syrobex.viewer.launcher.LauncherLocalization";


    public static String getLocalizedString(String key) {
        return new MessageLocalization(LOCALIZATION_BUNDLE).getString(key);
    }
}
