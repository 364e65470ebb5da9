package MelvaVo;

import com.syrobex.lib.guiutilities.localization.MessageLocalization;

/**
 * Localized strings of the viewer, looked up by key; a missing key comes back as !key!.
 */
public class Messages
{
    public static final String BUNDLE_NAME = "MelvaVo.MelvaVoLocalization"; //$NON-NLS-1$
    /**
     * Loaded once, when the class initializes. localize, getString and getMessage all read this
     * one bundle and return the same string.
     */
    private static final MessageLocalization localization = new MessageLocalization(BUNDLE_NAME);

    public static String localize(String key)
    {
        return localization.getString(key);
    }

    public static String getString(String key)
    {
        return localization.getString(key);
    }

    public static String getMessage(String key)
    {
        return localization.getString(key);
    }
}
