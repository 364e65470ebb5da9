/*
 * Gives one side of a two-way link a pair of memory-mapped files, one to read from and one to
 * write to, both named from a shared prefix. The server reads the file with suffix _Client and
 * writes the one with suffix _Server, and the client does the opposite, so each side's write file
 * is the other side's read file. Each buffer can be created once, and only again after it is
 * closed. Closing deletes the mapped buffer and clears the slot.
 */
package com.syrobex.volumerendering.lib.memory;

import com.syrobex.lib.memory.MemoryMappedBuffer;
import com.syrobex.volumerendering.service.protocol.ByteBufferCommunicationChannel.RWByteBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class MappedRWByteBuffer implements RWByteBuffer {

	private MemoryMappedBuffer mReadBuffer;
	private MemoryMappedBuffer mWriteBuffer;

	private final String mReadFilename;
	private final String mWriteFilename;
	private final boolean mIsServer;

	public MappedRWByteBuffer(String filenamePrefix, boolean isServer) {

		mIsServer = isServer;

		// Example: with prefix vol, the server reads vol_Client and writes vol_Server, and a
		// client with the same prefix reads vol_Server and writes vol_Client.
		if (mIsServer) {
			mReadFilename = filenamePrefix + "_Client";
			mWriteFilename = filenamePrefix + "_Server";
		} else {
			mReadFilename = filenamePrefix + "_Server";
			mWriteFilename = filenamePrefix + "_Client";
		}
	}

	public ByteBuffer createReadBuffer(int bufferLength) throws IOException {
		// A second create with no close in between is rejected, so a mapping already handed out is
		// never replaced under its user.
		if (mReadBuffer != null) {
			throw new IllegalStateException("Cannot create another read buffer.");
		}

		mReadBuffer = new MemoryMappedBuffer(mReadFilename, FileChannel.MapMode.READ_WRITE, bufferLength);
		return mReadBuffer.getByteBuffer();
	}

	public ByteBuffer createtWriteBuffer(int bufferLength) throws IOException {
		if (mWriteBuffer != null) {
			throw new IllegalStateException("Cannot create another write buffer.");
		}

		mWriteBuffer = new MemoryMappedBuffer(mWriteFilename, FileChannel.MapMode.READ_WRITE, bufferLength);
		return mWriteBuffer.getByteBuffer();
	}

	/**
	 * Must follow a successful createReadBuffer. Setting the field back to null is what lets
	 * createReadBuffer be called again.
	 */
	public void closeReadBuffer() {
		mReadBuffer.delete();
		mReadBuffer = null;
	}

	public void closeWriteBuffer() {
		mWriteBuffer.delete();
		mWriteBuffer = null;
	}

	public boolean isServer() {
		return mIsServer;
	}
}
