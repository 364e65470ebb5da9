/*
 * Holds one raw PDU: a six-byte header (type byte, reserved byte, four-byte big-endian length)
 * followed by the body. read fills it from a stream and grows the array as needed. setBuffer
 * accepts an array that a formatter has already filled. write sends exactly the header plus the
 * declared length, so a larger reused array does not send its trailing bytes.
 */
package com.garberex.dicom.network;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class PduBuffer {

    static final int MAX_PDU_LENGTH = 1048576; // 1M

    private byte[] buffer;

    public PduBuffer() {
        buffer = new byte[6];
    }

    /**
     * Returns PDU type.
     */
    public int getPduType() {
        // The mask gives 0 to 255 instead of a negative byte value.
        return buffer[0] & 0xff;
    }

    /**
     * Returns PDU length.
     */
    public int getPduLength() {
        // Big-endian; the bytes 00 00 00 04 give 4 + 6 = 10 bytes in total.
        return ((buffer[2] & 0xff) << 24 | (buffer[3] & 0xff) << 16 | (buffer[4] & 0xff) << 8 | (buffer[5] & 0xff) << 0) + 6;
    }

    /**
     * Returns buffer.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Sets buffer.
     * 
     * @param buffer
     *            the buffer
     */
    public void setBuffer(byte[] buffer) throws PduException {
        if (buffer.length < 6) throw new PduException("byte array length must be >= 6");
        int length = (buffer[2] & 0xff) << 24 | (buffer[3] & 0xff) << 16 | (buffer[4] & 0xff) << 8 | (buffer[5] & 0xff) << 0;
        // The array must be exactly the header plus the body, with no slack.
        if (buffer.length != length + 6) throw new PduException("byte array length different from pdu length + 6");
        this.buffer = buffer;
    }

    /**
     * Read PDU from input stream. Allocate buffer as needed.
     * 
     * @param in
     *            the InputStream
     */
    public void read(InputStream in) throws IOException {
        ensureCapacity(6);
        readFully(in, buffer, 0, 6);
        int pduLength = (buffer[2] & 0xff) << 24 | (buffer[3] & 0xff) << 16 | (buffer[4] & 0xff) << 8 | (buffer[5] & 0xff) << 0;
        // A length with the top bit set reads as negative and is rejected here along with anything
        // over 1M, before any allocation.
        if (pduLength < 0 || pduLength > MAX_PDU_LENGTH) throw new IOException("Specified length (" + pduLength + ") of PDU exceeds limit: " + MAX_PDU_LENGTH);
        // The array only grows, and the copy keeps the header that was just read.
        ensureCapacity(6 + pduLength);
        readFully(in, buffer, 6, pduLength);
    }

    private void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        for (int read = 0, total = 0; total < len; total += read) {
            // Loops because a single read may return fewer bytes than asked for; -1 means the
            // stream ended early.
            if ((read = in.read(b, total + off, len - total)) < 0) throw new EOFException();
        }
    }

    /**
     * Resize buffer to minimum capacity.
     */
    private void ensureCapacity(int minCapacity) {
        if (this.buffer.length < minCapacity) {
            byte[] newBuffer = new byte[minCapacity];
            System.arraycopy(this.buffer, 0, newBuffer, 0, buffer.length);
            this.buffer = newBuffer;
        }
    }

    /**
     * Write PDU to output stream.
     * 
     * @param out
     *            the OutputStream
     */
    public void write(OutputStream out) throws IOException {
        // Uses the declared length, not the array length, since the array may be larger after an
        // earlier read.
        out.write(buffer, 0, getPduLength());
    }
}
