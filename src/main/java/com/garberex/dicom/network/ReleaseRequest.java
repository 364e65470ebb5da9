package com.garberex.dicom.network;

/**
 * An A-RELEASE-RQ PDU message.
 */
public class ReleaseRequest implements PduMessage, ULServiceMessage {

    /**
     * Constructs a ReleaseRequest
     */
    public ReleaseRequest() {
    }

    /**
     * ReleaseRequestCodec accepts only this class with type 5.
     */
    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getMessageType() {
        return 1005;
    }
}
