/*
 * Replacement for the ID3 tag library (org.blinkenlights.jid3), which Maven Central does not serve:
 * only the members that the program calls, written from its callers.
 */
package org.blinkenlights.jid3;

public class ID3Exception extends Exception {

    public ID3Exception(String message) {
        super(message);
    }

    public ID3Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
