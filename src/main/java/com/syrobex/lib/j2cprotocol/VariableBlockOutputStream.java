package com.syrobex.lib.j2cprotocol;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Sends its data as blocks of at most 4096 bytes, each preceded by its length. Close ends them
 * with a zero-length block.
 */
public class VariableBlockOutputStream extends BufferedOutputStream {
	public static int DEFAULT_BUFFER_SIZE = 4096;
	
	public VariableBlockOutputStream(final DataOutputStream out) throws IOException {
		super(new FilterOutputStream(out) {
			@Override
			public void write(int b) throws IOException {
				byte[] buffer = new byte[1];
				buffer[0] = (byte)b;
				write(buffer, 0, buffer.length);
			}

			// Writes the data as blocks, each prefixed by its length as a short
			@Override
			public void write(byte[] buffer, int offset, int length) throws IOException {
				DataOutputStream dataOut = (DataOutputStream)out;
				int bytesLeftInBuffer = length;
				int bufferOffset = offset;
				// A zero-length write sends nothing, so a zero prefix only ever comes from close.
				while (bytesLeftInBuffer > 0) {
					// Chunking keeps each length within the unsigned short that the reader
					// expects: 10000 bytes go out as blocks of 4096, 4096 and 1808.
					int bytesToWrite = bytesLeftInBuffer < DEFAULT_BUFFER_SIZE ?
							bytesLeftInBuffer : DEFAULT_BUFFER_SIZE;
					dataOut.writeShort(bytesToWrite);
					dataOut.write(buffer, bufferOffset, bytesToWrite);
					bytesLeftInBuffer -= bytesToWrite;
					bufferOffset += bytesToWrite;
				}
			}
			
			// A zero-length block marks the end of the stream; the underlying stream stays open
			@Override
			public void close() throws IOException {
				DataOutputStream dataOut = (DataOutputStream)out;
				dataOut.writeShort(0);
			}
		}, DEFAULT_BUFFER_SIZE);
	}
}
