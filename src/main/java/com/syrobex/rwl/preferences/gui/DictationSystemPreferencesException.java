/*
 * Checked exception carrying a user-readable message about invalid dictation preferences. It
 * extends the factory exception, so handlers for that type also catch it.
 */
package com.syrobex.rwl.preferences.gui;

import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemException;

@SuppressWarnings("serial")
public class DictationSystemPreferencesException extends DictationSystemFactoryDictationSystemException {

    public DictationSystemPreferencesException(String message, Throwable cause) {
        super(message, cause);
    }

    public DictationSystemPreferencesException(String message) {
        super(message);
    }
}
