package com.syrobex.lib.j2cprotocol;

/**
 * This class implements the image formats supported by the transport protocol. The names of the enumeration items match
 * the values used in the protocol.
 */
public enum ImageFormat {
    KAKADU(0x2021),
    JPEG(0x2004),
    UNKNOWN(-1);

    /**
     * Holds the numeric code passed in for each constant; UNKNOWN carries -1.
     */
    private int mDicomTransferSyntax;

    private ImageFormat(int dicomTransferSyntax) {
        mDicomTransferSyntax = dicomTransferSyntax;
    }

    public int getDicomTransferSyntax() {
        return mDicomTransferSyntax;
    }
}
