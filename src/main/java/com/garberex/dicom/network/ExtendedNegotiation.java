package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

/**
 * The application information of an extended negotiation for one SOP class.
 */
public class ExtendedNegotiation {

    private UIDEntry abstractSyntax;

    private byte[] data;

    public UIDEntry getAbstractSyntax() {
        return abstractSyntax;
    }

    public void setAbstractSyntax(UIDEntry abstractSyntax) {
        this.abstractSyntax = abstractSyntax;
    }

    /**
     * This returns the stored array itself, so a change to it changes this object.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
