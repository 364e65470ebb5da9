package com.garberex.dicom.network;

/**
 * An A-RELEASE-RP PDU message.
 */
public class ReleaseResponse implements PduMessage, ULServiceMessage {

    /**
     * Constructs a ReleaseResponse
     */
    public ReleaseResponse() {
    }

    /**
     * PDU type 6; the message type follows the 1000 plus PDU type pattern.
     */
    @Override
    public int getType() {
        return 6;
    }

    @Override
    public int getMessageType() {
        return 1006;
    }
}
