/*
 * Replacement for the ID3 tag library (org.blinkenlights.jid3), which Maven Central does not serve:
 * only the members that the program calls, written from its callers.
 */
package org.blinkenlights.jid3.v2;

/**
 * The title frame.
 */
public class TIT2TextInformationID3V2Frame {

    private final String mTitle;

    public TIT2TextInformationID3V2Frame(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
