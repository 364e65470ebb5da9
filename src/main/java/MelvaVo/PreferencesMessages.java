/*
 * Looks up localized preference strings: one MessageLocalization for the bundle named in
 * BUNDLE_NAME is created at class load, and getMessage passes each key to it.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

public class PreferencesMessages
{
    public static final String BUNDLE_NAME = "Viewer.Preferences.PreferencesLocalization";
    private static final MessageLocalization localization;
    
    public static String getMessage(final String key) {
        return PreferencesMessages.localization.getString(key);
    }
    
    static {
        localization = new MessageLocalization("Viewer.Preferences.PreferencesLocalization");
    }
}
