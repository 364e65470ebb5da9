/*
 * Reads the payload of a block-framed section from a DataInputStream, where each block carries an
 * unsigned 16-bit length prefix and a zero length ends the section. The inner filter strips the
 * framing and the outer 4096-byte buffer batches its reads. Closing drains unread blocks up to the
 * terminator but leaves the underlying stream open.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public class VariableBlockInputStream extends BufferedInputStream {
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	public VariableBlockInputStream(final DataInputStream in) throws IOException {
		super(new FilterInputStream(in) {
			// Bytes still unread in the current block, carried over between calls so a block can
			// span several reads.
			private int mLeftToRead = 0;
			private boolean mEndOfInput = false;
			
			@Override
			public int read() throws IOException {
				byte[] buffer = new byte[1];
				int bytesRead = read(buffer, 0, buffer.length);
				if (bytesRead <= 0)
					return -1;
				return buffer[0] & 0xFF;
			}
			
			// Input is a sequence of blocks, each prefixed by an unsigned short length; a zero length ends the stream
			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				if (mEndOfInput)
					return -1;
				int bytesRead = 0;
				int bytesLeftInBuffer = length;
				int bufferOffset = offset;
				DataInputStream dataIn = (DataInputStream)in;
				// For example, with blocks of 3 and 5 bytes, a 4-byte read takes 3 bytes, reads
				// the next header, takes 1 more and leaves 4 pending. A stream that ends mid-block
				// makes readFully throw EOFException.
				while (bytesLeftInBuffer > 0) {
					if (mLeftToRead <= 0) {
						mLeftToRead = dataIn.readUnsignedShort();
						if (mLeftToRead == 0) {
							mEndOfInput = true;
							// Bytes gathered before the terminator are returned first, and the
							// next call returns -1 through mEndOfInput.
							return (bytesRead > 0) ? bytesRead : -1;
						}
					}
					int bytesToRead = mLeftToRead < bytesLeftInBuffer ? mLeftToRead : bytesLeftInBuffer;
					dataIn.readFully(buffer, bufferOffset, bytesToRead);
					bytesRead += bytesToRead;
					mLeftToRead -= bytesToRead;
					bytesLeftInBuffer -= bytesToRead;
					bufferOffset += bytesToRead;
				}
				return bytesRead;
			}
			
			@Override
			public void close() throws IOException {
				if (mEndOfInput)
					return;
				byte[] ignoreBuffer = new byte[DEFAULT_BUFFER_SIZE];
				// Reading on to -1 consumes the terminator so the underlying stream is positioned
				// after this section.
				while (read(ignoreBuffer) >= 0) {
				}
			}
		}, DEFAULT_BUFFER_SIZE);
	}
}
