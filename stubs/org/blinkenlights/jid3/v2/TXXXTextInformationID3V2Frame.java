/*
 * Replacement for the ID3 tag library (org.blinkenlights.jid3), which Maven Central does not serve:
 * only the members that the program calls, written from its callers.
 */
package org.blinkenlights.jid3.v2;

/**
 * A user defined text frame: a description and its information.
 */
public class TXXXTextInformationID3V2Frame {

    private final String mDescription;
    private final String mInformation;

    public TXXXTextInformationID3V2Frame(String description, String information) {
        mDescription = description;
        mInformation = information;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getInformation() {
        return mInformation;
    }
}
