package com.garberex.dicom.network;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers bytes for one presentation context and sends them as P-DATA-TF PDUs, each holding a
 * single PDV.
 */
class PDataOutputStream extends FilterOutputStream {

	private DataOutputStream dataOut;

	private byte[] buffer;

	private int bufferCount;

	private int maxPduLength;

	private byte control;

	private int presentationContextId;
	
	public static final byte LAST_FRAGMENT = 1;
	public static final byte MORE_FRAGMENTS = 0;
	
	/**
	 * ctor for a PDataoutputStream. it allocates a buffer of maxPduLength minus
	 * the 6 byte pdu header, which is used to collect data until one PDU is
	 * ready to be sent over the given outputstream.
	 */
	public PDataOutputStream(OutputStream out, int maxPduLength,
			int presentationContextId, byte control) {
		super(out);
		dataOut = new DataOutputStream(out);
		
		if (maxPduLength == 0) // no maximum length given
			maxPduLength = 100000;
		else
			this.maxPduLength = maxPduLength;
		
		this.control = control;
		this.presentationContextId = presentationContextId;
		
		// The 6 bytes left out cover the PDV header (4-byte length, context id, control), so the
		// PDU length never exceeds maxPduLength.
		buffer = new byte[maxPduLength - 6];
	}

	/**
	 * puts the given byte to the pdu buffer.
	 */
	@Override
	public synchronized void write(int b) throws IOException {
		// A full buffer is sent only when another byte arrives, so the last data stays buffered
		// for close to mark as last.
		if (bufferCount >= buffer.length) { // if buffer overflow
			// flush as much as possible
			writePdu();
		}
		// write the new byte
		buffer[bufferCount++] = (byte) b;
	}

	/**
	 * put the given array into the buffer.
	 */
	@Override
	public synchronized void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * writes an array to pdu buffer, flushes automatically when buffer full.
	 */
	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {

		if (bufferCount >= buffer.length) // if buffer overflow
			writePdu(); // flush as much as possible

		if (len <= (buffer.length - bufferCount)) {
			// if extra space can be put in current buffer
			System.arraycopy(b, off, buffer, bufferCount, len);
			bufferCount += len;
		}
		else {
			// fill the remaining room
			System.arraycopy(b, off, buffer, bufferCount, (buffer.length - bufferCount));
			off += buffer.length - bufferCount;
			len = len - (buffer.length - bufferCount);
			// write first PDU to free up buffer
			bufferCount += (buffer.length - bufferCount);
			writePdu();
			// write all PDUs that fit into the whole data array
			int fullPdus = len / buffer.length;
			for (int i = 0; i < fullPdus; i++) {
				System.arraycopy(b, off, buffer, 0, buffer.length);
				off += buffer.length;
				len -= buffer.length;
				bufferCount += buffer.length;
				writePdu();
			}
			// write last bytes in buffer (< maxpdu-size)
			if (len > 0) {
				System.arraycopy(b, off, buffer, 0, len);
				bufferCount += len;
			}
		}
	}

	private void writePdu() throws IOException {
		// write header info
		dataOut.writeByte(0x04); // pdu-type
		dataOut.writeByte(0x00); // reserved
		// Example: 1000 buffered bytes give a PDU length of 1006 and a PDV length of 1002, and
		// 1012 bytes go out including the header.
		dataOut.writeInt(bufferCount + 6); // pdu length
		dataOut.writeInt(bufferCount + 2); // pdv length
		dataOut.writeByte(presentationContextId);
		dataOut.writeByte(control); // control
		out.write(buffer, 0, bufferCount); // write data
		// reset buffer
		bufferCount = 0;
	}

	/**
	 * This close does not close the wrapped stream.
	 */
	@Override
	public void close() throws IOException {
		if (bufferCount > 0) {
			// write header info
			dataOut.writeByte(0x04); // pdu-type
			dataOut.writeByte(0x00); // reserved
			dataOut.writeInt(bufferCount + 6); // pdu length
			dataOut.writeInt(bufferCount + 2); // pdv length
			dataOut.writeByte(presentationContextId);
			// Adding 2 sets the last-fragment bit on the control byte.
			dataOut.writeByte(control + 2); // control
			out.write(buffer, 0, bufferCount); // write data
		}
		else {

			// write header info
			dataOut.writeByte(0x04); // pdu-type
			dataOut.writeByte(0x00); // reserved
			// With nothing buffered, an empty last PDV is still sent so the receiver always sees
			// the end marker.
			dataOut.writeInt(6); // pdu length
			dataOut.writeInt(2); // pdv length
			dataOut.writeByte(presentationContextId);
			dataOut.writeByte(control + 2); // control
		}
	}
}
