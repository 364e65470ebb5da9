package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

import java.util.List;

/**
 * One presentation context: as proposed in a Request (an abstract syntax with its transfer
 * syntaxes) or as answered in an Acknowledge (a result with the accepted transfer syntax).
 */
public class PresentationContext {

    private int id;

    private UIDEntry abstractSyntax;

    private List proposedTS;

    private int result;

    private UIDEntry acceptedTS;

    /**
     * This is the request form. result stays 0 and acceptedTS stays null.
     */
    PresentationContext(int id, UIDEntry abstractSyntax, List proposedTS) {
        this.id = id;
        this.abstractSyntax = abstractSyntax;
        // The list is kept as given, not copied.
        this.proposedTS = proposedTS;
    }

    /**
     * This is the acknowledge form. abstractSyntax and proposedTS stay null.
     */
    PresentationContext(int id, int result, UIDEntry acceptedTS) {
        this.id = id;
        this.result = result;
        this.acceptedTS = acceptedTS;
    }

    public int getID() {
        return id;
    }

    public UIDEntry getAbstractSyntax() {
        return abstractSyntax;
    }

    public List getProposedTS() {
        return proposedTS;
    }

    /**
     * @return 0 for accepted, 1 user rejection, 2 no reason, 3 abstract syntax not supported, 4
     *         transfer syntaxes not supported
     */
    public int getResult() {
        return result;
    }

    public UIDEntry getAcceptedTS() {
        return acceptedTS;
    }
}
