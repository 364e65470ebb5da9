package com.garberex.dicom.network;

/**
 * An A-ABORT, received from or sent to the peer.
 */
public class Abort extends Response implements ULServiceMessage {

    /**
     * Source: the abort comes from the DICOM UL service user
     */
    public static final int DICOM_UL_SERVICE_USER = 0;

    /**
     * Reason: no reason given
     */
    public static final int REASON_NOT_SPECIFIED = 0;

    private int source;

    private int reason;

    public Abort(int source, int reason) {
        this.source = source;
        this.reason = reason;
    }

    /**
     * 7 is the A-ABORT PDU type.
     */
    @Override
    public int getType() {
        // The PDU type; getMessageType gives the message type instead.
        return 7;
    }

    @Override
    public int getMessageType() {
        // Message type of an A-ABORT, as Acknowledge uses 1002.
        return 1007;
    }

    public int getSource() {
        return source;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "A-ABORT source: " + source + ", reason: " + reason;
    }
}
