/*
 * Forwards third-party log messages to DebugUtilities, each prefixed with the logger's name.
 */
package com.syrobex.rwl.integration;

import com.syrobex.lib.logging.DebugUtilities;

public class DefaultThirdPartyLogger implements ThirdPartyLogger {

    private final String mName;

    public DefaultThirdPartyLogger(String name) {
        // Stored with a colon and space appended, so the name "Dictation" and the message "ready"
        // are logged as "Dictation: ready".
        mName = name + ": ";
    }

    @Override
    public void printTrace(String message) {
        DebugUtilities.printTrace(mName + message);
    }

    @Override
    public void printWarning(String message) {
        DebugUtilities.printWarning(mName + message);
    }

    @Override
    public void printError(String message) {
        DebugUtilities.printError(mName + message);
    }

    @Override
    public void printException(String description, Exception exception) {
        DebugUtilities.printException(mName + description, exception);
    }
}
