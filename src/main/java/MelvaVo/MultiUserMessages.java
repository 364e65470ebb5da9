/*
 * Looks up localized multi-user text from one resource bundle, loaded into a shared static
 * MessageLocalization when the class initializes.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

public class MultiUserMessages {
    public static final String BUNDLE_NAME = "com.syrobex.viewer." + "multiuser.MultiUserLocalization";

    private static final MessageLocalization localization = new MessageLocalization(BUNDLE_NAME);

    /**
     * Return the localized string for the given <code>key</code>.
     */
    public static String localize(String key) {
        return localization.getString(key);
    }
}
