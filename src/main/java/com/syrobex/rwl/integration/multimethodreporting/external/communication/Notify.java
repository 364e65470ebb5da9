/*
 * An action that delivers a notification, made of a description, id, unique key and severity, to
 * an IvCommunicator. The constructor rejects any missing part, so every Notify object carries four
 * non-blank strings.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class Notify implements IvAction {
    private final String mNotificationId;
    private final String mUniqueKey;
    private final String mSeverity;
    private final String mDescription;

    public Notify(String description, String notificationId, String uniqueKey,
            String severity) {
        // Checked in this order, so when several parts are missing the exception names the
        // description first.
        verifyParameter(description, "description");
        verifyParameter(notificationId, "notification ID");
        verifyParameter(uniqueKey, "unique key");
        verifyParameter(severity, "severity");
        mUniqueKey = uniqueKey;
        mSeverity = severity;
        mDescription = description;
        mNotificationId = notificationId;
}

    @Override
    public Serializable doIt(IvCommunicator toCallOn) throws Throwable {
        toCallOn.notify(mDescription, mNotificationId, mUniqueKey, mSeverity);
        return null;
    }

    private static void verifyParameter(String param, String name) {
        // Null, empty and whitespace-only strings all fail; for example a severity of two spaces
        // throws with the message "Missing severity information. Got:   ".
        if (param == null || StringUtils.isBlank(param.toString())) {
            throw new IllegalArgumentException(
                    new StringBuilder()
                    .append("Missing ").append(name).append(" information. ")
                    .append("Got: ").append(param)
                    .toString());
        }
    }

    @Override
    public Serializable doIt(Object toCallOn) throws Throwable {
        return doIt((IvCommunicator) toCallOn);
    }

}
