/*
 * Replacement for the ID3 tag library (org.blinkenlights.jid3), which Maven Central does not serve:
 * only the members that the program calls, written from its callers.
 */
package org.blinkenlights.jid3;

/**
 * An ID3 tag of a media file.
 */
public abstract class ID3Tag {
}
