package com.syrobex.lib.j2cprotocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * This message object wraps a byte array containing a JPEG formatted image.
 */
public class JpegImageMessage extends ImageMessage {
    /**
     * The JPEG formatted image.
     */
    private byte[] mImageBuffer;

    /**
     * Creates an empty message object, to be filled by <code>read</code>.
     */
    public JpegImageMessage() {
        super();
    }

    /**
     * Construct a message object that contains the given image number and JPEG formatted image buffer.
     *
     * @param imageIndex The image index.
     * @param imageBuffer The JPEG formatted image. This object will keep references to this array; caller should not
     *            modify it.
     */
    public JpegImageMessage(int imageIndex, byte[] imageBuffer) {
        super(imageIndex);
        mImageBuffer = imageBuffer;
    }

    /**
     * Obtain the JPEG formatted image.
     *
     * @return This object will keep references to this array; caller should not modify it.
     */
    public byte[] getImageBuffer() {
        return mImageBuffer;
    }

    @Override
    public void read(DataInputStream dis)
        throws
            IOException {

        setImageIndex(dis.readInt());

        // The size is a signed int, so negative values are rejected in readImageBuffer.
        int imageBufferSize = dis.readInt();
        mImageBuffer = readImageBuffer(dis, imageBufferSize);
    }

    private static byte[] readImageBuffer(DataInputStream dis, int size)
        throws
            IOException {

        if (size < 0) {
            throw new IOException("Invalid image buffer size: " + size);
        }
        // Reading in chunks of at most 8192 bytes means a large claimed size does not allocate its
        // whole array up front; memory grows only as bytes actually arrive.
        byte[] chunk = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            // read() may return fewer bytes than asked, so the loop continues until the declared
            // size is consumed.
            int count = dis.read(chunk, 0, Math.min(remaining, chunk.length));
            // End of stream before the declared size is reached is reported as EOFException.
            if (count < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    @Override
    public void write(DataOutputStream dos)
        throws
            IOException {

        dos.writeInt(getImageIndex());
        // The body is the index, the buffer length and the raw bytes, matching read(); the buffer
        // must be set before writing.
        dos.writeInt(mImageBuffer.length);
        dos.write(mImageBuffer);
    }

    @Override
    public int getLength() {
        // image index + buffer size + buffer
        return 4 + 4 + mImageBuffer.length;
    }

    @Override
    public int getCode() {
        return MessageFactory.JPEG_IMAGE_MESSAGE_CODE;
    }
}
