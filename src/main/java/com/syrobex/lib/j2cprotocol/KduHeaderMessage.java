package com.syrobex.lib.j2cprotocol;

/**
 * Contains the header data for an image.
 */
public class KduHeaderMessage extends ImageBufferMessage {
    /**
     * Constructs a KduHeaderMessage with the supplied buffer.
     *
     * @param buffer The image buffer.
     */
    public KduHeaderMessage(byte[] buffer) {
        // The length stays 0 until read() fills the buffer.
        super(buffer);
    }

    /**
     * Constructs a KduHeaderMessage with the supplied image number, buffer and buffer length.
     *
     * @param imageIndex The image number.
     * @param buffer     The image buffer.
     * @param length     The length of the buffer, which is less than or equal to the size of the buffer. Useful if the
     *                   buffer size is larger than the data.
     */
    public KduHeaderMessage(byte[] buffer, int imageIndex, int length) {
        super(buffer, imageIndex, length);
    }

    @Override
    public int getCode() {
        // Distinguishes this message from KduIncrementMessage, which shares the same wire layout.
        return MessageFactory.KDU_HEADER_MESSAGE_CODE;
    }
}
