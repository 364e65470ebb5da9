/*
 * Looks up strings in a resource bundle loaded once, for the default locale, at construction. A
 * missing bundle or key is logged, and the key comes back wrapped in exclamation marks, so "title"
 * yields "!title!" and absent text shows in the UI instead of throwing.
 */
package com.syrobex.lib.guiutilities.localization;

import com.syrobex.lib.logging.DebugUtilities;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageLocalization {
    private final ResourceBundle mResourceBundle;
    private final String mBundleName;

    public MessageLocalization(String bundleName) {
        mBundleName = bundleName;
        // Null when the bundle cannot be loaded; getString then returns the marked key for every
        // lookup without logging again.
        mResourceBundle = getResource(bundleName);
    }

    public String getString(String key) {
        if (mResourceBundle == null) {
            return '!' + key + '!';
        }
        try {
            return mResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            Object args[] = { key, mBundleName, Locale.getDefault().getLanguage() };
            DebugUtilities.printError(MessageFormat.format("Missing key {0} in the file {1} for language {2}", args));
            return '!' + key + '!';
        }
    }

    private static ResourceBundle getResource(String bundleName) {
        try {
            return ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException e) {
            Object args[] = { bundleName, Locale.getDefault().getLanguage() };
            DebugUtilities.printException(MessageFormat.format("Could not read the file {0} for language {1} ", args), e);
            return null;
        }
    }

}
