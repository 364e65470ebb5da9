/*
 * Immutable holder pairing a message with its localized form; neither value is checked, so either
 * may be null and is returned unchanged by its getter.
 */
package com.syrobex.lib.guiutilities.localization;

public class LocalizedMessage {

    private final String mMessage;
    private final String mLocalizedMessage;

    /**
     * @param message
     * @param localizedMessage
     */
    public LocalizedMessage(String message, String localizedMessage) {
        super();
        mMessage = message;
        mLocalizedMessage = localizedMessage;
    }

    /**
     * @return the localizedMessage
     */
    public String getLocalizedMessage() {
        return mLocalizedMessage;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return mMessage;
    }
}
