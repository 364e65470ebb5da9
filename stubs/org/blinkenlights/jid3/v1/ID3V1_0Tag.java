/*
 * Replacement for the ID3 tag library (org.blinkenlights.jid3), which Maven Central does not serve:
 * only the members that the program calls, written from its callers.
 */
package org.blinkenlights.jid3.v1;

import org.blinkenlights.jid3.ID3Tag;

/**
 * An ID3 version 1.0 tag: the 128 bytes at the end of the file.
 */
public class ID3V1_0Tag extends ID3Tag {

    private final String mTitle;

    public ID3V1_0Tag(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
