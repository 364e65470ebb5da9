package com.syrobex.lib.j2cprotocol;

/**
 * Contains an increment of image data for an image.
 */
public class KduIncrementMessage extends ImageBufferMessage {
    /**
     * Constructs a KduIncrementMessage with the supplied buffer.
     *
     * @param buffer The image increment buffer.
     */
    public KduIncrementMessage(byte[] buffer) {
        // The buffer is filled by read(); its length must cover the largest payload received.
        super(buffer);
    }

    /**
     * Constructs a KduIncrementMessage with the supplied image number, buffer and buffer length.
     *
     * @param imageIndex The image number.
     * @param buffer     The image increment buffer.
     * @param length     The length of the buffer, which is less than or equal to the size of the buffer. Useful if the
     *                   buffer size is larger than the data.
     */
    public KduIncrementMessage(byte[] buffer, int imageIndex, int length) {
        super(buffer, imageIndex, length);
    }

    @Override
    public int getCode() {
        // Same layout as KduHeaderMessage; only the code differs.
        return MessageFactory.KDU_INCREMENT_MESSAGE_CODE;
    }
}
