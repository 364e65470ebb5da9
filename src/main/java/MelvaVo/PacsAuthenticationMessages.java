/*
 * Looks up localized strings by key from one fixed resource bundle, which is loaded once into a
 * static MessageLocalization shared by every caller.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

public class PacsAuthenticationMessages {
    public static final String LOCALIZATION_BUNDLE = "com.syrobex.viewer.pacsauthentication.PacsAuthenticationLocalization";
    private static final MessageLocalization localization = new MessageLocalization(LOCALIZATION_BUNDLE);

    public static String getLocalizedString(final String key) {
        return localization.getString(key);
    }

}
