/*
 * Signals that an image's data is complete; its body is just the image index as a four-byte
 * big-endian int, and MessageFactory.createMessage builds it for IMAGE_COMPLETE_MESSAGE_CODE.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Indicates that all data for an image has been sent or received.
 */
public class ImageCompleteMessage extends ImageMessage {

    /**
     * Index stays 0 until read fills it.
     */
    public ImageCompleteMessage() {
    }

    public ImageCompleteMessage(int imageIndex) {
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
        return MessageFactory.IMAGE_COMPLETE_MESSAGE_CODE;
    }
}
