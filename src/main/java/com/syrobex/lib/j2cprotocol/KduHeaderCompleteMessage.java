/*
 * Signals that an image's header data has been sent; its body is just the image index as a
 * four-byte big-endian int, and MessageFactory.createMessage builds it for
 * KDU_HEADER_COMPLETE_MESSAGE_CODE.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Indicates that the header for an image has been sent or received.
 */
public class KduHeaderCompleteMessage extends ImageMessage {

    /**
     * Index stays 0 until read fills it.
     */
    public KduHeaderCompleteMessage() {
    }

    public KduHeaderCompleteMessage(int imageIndex) {
        super(imageIndex);
    }

    @Override
    public void read(DataInputStream dis)
        throws
            IOException,
            J2cProtocolException {
        setImageIndex(dis.readInt());
    }

    @Override
    public void write(DataOutputStream dos)
        throws
            IOException,
            J2cProtocolException {
        dos.writeInt(getImageIndex());
    }

    @Override
    public int getLength() {
        // Four bytes: the int index written by write.
        return 4;
    }

    @Override
    public int getCode() {
        return MessageFactory.KDU_HEADER_COMPLETE_MESSAGE_CODE;
    }
}
