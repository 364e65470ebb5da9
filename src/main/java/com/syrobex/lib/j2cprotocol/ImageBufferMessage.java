package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message which contains an image id and a byte array.  After reading message with read(), getCurrentBufferLength()
 * will return the length of the buffer read in.
 */
public abstract class ImageBufferMessage extends ImageMessage {

    /**
     * Buffer for file contents.
     */
    private byte[] mBuffer;

    /**
     * Current buffer length.
     */
    private int mCurrentBufferLength;

    /**
     * Constructs an ImageBufferMessage with the supplied buffer.
     *
     * @param buffer The image buffer.
     */
    public ImageBufferMessage(byte[] buffer) {
        // The length starts at 0 until read() or setCurrentBufferLength() sets it, so write()
        // sends no payload bytes before then.
        mBuffer = buffer;
        mCurrentBufferLength = 0;
    }

    /**
     * Constructs an ImageBufferMessage with the supplied image number, buffer and buffer length.
     *
     * @param imageIndex The image number.
     * @param buffer     The image buffer.
     * @param length     The length of the buffer, which is less than or equal to the size of the buffer. Useful if the
     *                   buffer size is larger than the data.
     */
    public ImageBufferMessage(byte[] buffer, int imageIndex, int length) {
        super(imageIndex);
        mBuffer = buffer;
        mCurrentBufferLength = length;
    }

    /**
     * Returns a reference to the buffer.
     *
     * @return A reference to the buffer.
     */
    public byte[] getBufferReference() {
        return mBuffer;
    }

    /**
     * Sets the current buffer length to be the supplied length.  This may be useful if a smaller buffer is used for file
     * I/O to streaming.
     *
     * @param currentBufferLength The length of data in the buffer.
     */
    public void setCurrentBufferLength(int currentBufferLength) {
        mCurrentBufferLength = currentBufferLength;
    }

    /**
     * After an IO operation (reading or writing), this method will return the length of the array that was referenced in
     * the IO op.  It is typically less than or equal to the size of the Buffer object.
     *
     * @return The current length of the buffer.
     */
    public int getCurrentBufferLength() {
        return mCurrentBufferLength;
    }

    @Override
    public void read(DataInputStream dis)
        throws
            IOException,
            J2cProtocolException {
        int messageLength = dis.readUnsignedShort();
        // A length under 4 cannot even cover the image index, so it is rejected before anything
        // else is read.
        if (messageLength < 4) {
            throw new J2cProtocolException("Message length field is invalid (too short)");
        }
        setImageIndex(dis.readInt());
        // The length field counts the 4-byte image index plus the payload, so the payload is
        // messageLength - 4 bytes; e.g. a field of 104 means 100 payload bytes. The buffer must
        // hold at least that many bytes or readFully throws.
        dis.readFully(getBufferReference(), 0, messageLength - 4);
        setCurrentBufferLength(messageLength - 4);
    }

    @Override
    public void write(DataOutputStream dos)
        throws
            IOException,
            J2cProtocolException {
        // The length field is written as a short, so 4 plus the current length must fit in 16 bits
        // to round-trip through readUnsignedShort on the other end.
        dos.writeShort(4 + getCurrentBufferLength());
        dos.writeInt(getImageIndex());
        dos.write(getBufferReference(), 0, getCurrentBufferLength());
    }

    @Override
    public int getLength() {
        // Counts the 2-byte length field, the 4-byte image index and the payload; e.g. 100 payload
        // bytes give 106.
        return 2 + 4 + getCurrentBufferLength();
    }
}
