/*
 * Stores audio bytes in fixed-size memory-mapped files named 1, 2, 3 and so on in a restore
 * directory, with a small meta.dat holding the length and position. Byte p lives in file index p /
 * bufferSize, at offset p % bufferSize. Each write and read updates meta.dat, so a new instance
 * opened on the same directory restores the length and position. clear deletes every file and the
 * directory, and a later write sets them up again.
 */
package com.syrobex.lib.desktoputilities.audio;

import com.google.common.collect.Lists;
import com.syrobex.lib.memory.MemoryMappedBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;

/**
 * an audio buffer based on memory mapped files stored in a restore directory.
 * If the restore directory already exists, its buffers, length and position
 * are restored.
 * */
public class MemoryMappedAudioBuffer extends AbstractAudioBuffer {
	
	private static final int DEFAULT_SIZE = 1024 * 1024; //use 1 mb buffers by default
	
	/**
	 * meta.dat holds two longs: the length at byte 0 and the position at byte 8, 16 bytes in all.
	 */
	private static final int DATA_LENGTH_INDEX = 0;
	private static final int DATA_POSITION_INDEX = Long.SIZE / Byte.SIZE; //put right after data length
	private static final int META_DATA_SIZE = (Long.SIZE / Byte.SIZE) * 2;
	
	/**
	 * Entry k maps the file named k + 1, because createFilename numbers files by list size plus
	 * one.
	 */
	private final ArrayList mBuffers = Lists.newArrayList();
	private final File mRestoreDirectory;
	private MemoryMappedBuffer mMetaData = null;
	private final int mBufferSize;
	/**
	 * create a {@link MemoryMappedAudioBuffer} 
	 * @param audioFormat
	 * @param restoreDirectoryString
	 * @param defaultBufferSizeCannotBeNegative
	 */
	public MemoryMappedAudioBuffer(AudioFormat audioFormat, String restoreDirectoryString, int defaultBufferSizeCannotBeNegative) throws IOException{
		super(audioFormat);
		mRestoreDirectory = new File(restoreDirectoryString);
		mBufferSize = defaultBufferSizeCannotBeNegative;
		setupRestoreDirectory();
	}
	
	@Override
	public synchronized void setPosition(long newPosition) {
		super.setPosition(newPosition);
		// After clear, mMetaData is null, so the position is then kept only in memory.
		if (mMetaData != null) {
			mMetaData.getByteBuffer().putLong(DATA_POSITION_INDEX, newPosition);
		}
	}

	public MemoryMappedAudioBuffer(AudioFormat audioFormat, String restoreDirectoryString) throws IOException{
		this(audioFormat, restoreDirectoryString, DEFAULT_SIZE);
	}

	@Override
	public synchronized void copy(byte[] byteBuffer, int offset, int copyLength) {
		// Reads from the absolute offset across file boundaries and stops at the length. For
		// example, with size 1024, offset 1000 and 100 bytes, it reads 24 bytes from file 0, then
		// 76 from file 1.
		checkCopyLength(offset, copyLength);
		long length = getLength();
		long currentPosition = offset;
		int byteBufferPosition = 0;
		while (currentPosition < length && copyLength > 0) {
			ByteBuffer buffer = getByteBuffer(currentPosition);
			int currentCopyLength = Math.min(copyLength, buffer.remaining());
			buffer.get(byteBuffer, byteBufferPosition, currentCopyLength);
			currentPosition += currentCopyLength;
			copyLength -= currentCopyLength;
			byteBufferPosition += currentCopyLength;
		}
	}

	@Override
	public synchronized int readImpl() {
		if (getPosition() >= getLength()) {
		    return -1;
		}
		long curPosition = getPositionAndIncrement();
		// Saves the advanced position so a restore resumes after this byte.
		mMetaData.getByteBuffer().putLong(DATA_POSITION_INDEX, getPosition());
		byte b = getByteBuffer(curPosition).get();
		// Masking gives 0..255, so -1 can only mean the end of data.
		return 0xFF & b;
	}

	@Override
	public synchronized void writeImpl(int writeValue) throws IOException {
		// When the position lands on a new file boundary, exactly one file is created. So this
		// relies on writes reaching each boundary one byte at a time.
		getOrCreateByteBuffer(getPositionAndIncrement()).put((byte)writeValue);
		// The length becomes the position after the write, so writing inside existing data
		// shortens the length to that point.
		adjustLength();
	}
	
	/**
	 * delete all byte buffers, the meta data and the restore directory
	 */
	@Override
	public synchronized void clear() {
		// A second clear does nothing until the buffer is set up again.
		if (mMetaData == null) {
			return;
		}
		super.clear();
		for (Iterator i = mBuffers.iterator(); i.hasNext(); ) {
			((MemoryMappedBuffer)i.next()).delete();
		}
		mBuffers.clear();
		mMetaData.delete();
		mMetaData = null;
		mRestoreDirectory.delete();
	}

	private void restoreByteBuffers() throws IOException {
		// Maps files 1, 2, … in order and stops at the first missing number.
		for (File file = createFilename(); file.exists(); file = createFilename()) {
			createByteBuffer();
		}
		long realLength = mMetaData.getByteBuffer().getLong(DATA_LENGTH_INDEX); 
		setLength(realLength);
		long realIndex = mMetaData.getByteBuffer().getLong(DATA_POSITION_INDEX);
		// setPosition also writes the restored position back into meta.dat.
		setPosition(realIndex);
	}

	private void adjustLength() {
		long newLength = getPosition();
		setLength(newLength);
		mMetaData.getByteBuffer().putLong(DATA_POSITION_INDEX, newLength);
		mMetaData.getByteBuffer().putLong(DATA_LENGTH_INDEX, getLength());
	}

	private ByteBuffer getByteBuffer(long newPosition) {
		// For example, position 2500000 with 1 MiB files gives index 2 and offset 402848.
		return getByteBuffer((int)(newPosition  / mBufferSize), newPosition);
	}
	
	private ByteBuffer getByteBuffer(int index, long position) {
		ByteBuffer buffer = ((MemoryMappedBuffer)mBuffers.get(index)).getByteBuffer();
		buffer.position((int)(position % mBufferSize));
		return buffer;
	}
	
	private ByteBuffer createByteBuffer() throws IOException {
		// After clear, this rebuilds the directory and meta.dat and returns file 0 at offset 0.
		if (mMetaData == null) {
			setupRestoreDirectory();
			return getByteBuffer(0, 0);
		}
		MemoryMappedBuffer buffer = new MemoryMappedBuffer(createFilename(), FileChannel.MapMode.READ_WRITE, mBufferSize, false);
		ByteBuffer byteBuffer = buffer.getByteBuffer();
		byteBuffer.position(0);
		// The full capacity makes remaining() count to the end of the file, which copy relies on.
		byteBuffer.limit(byteBuffer.capacity());
		mBuffers.add(buffer);
		return byteBuffer;
	}
	
	private ByteBuffer getOrCreateByteBuffer(long newPosition) throws IOException {
		int index = (int)(newPosition / mBufferSize);
		if (index >= mBuffers.size()) {
			return createByteBuffer();
		} else {
			return getByteBuffer(index, newPosition);
		}
	}

	private File createFilename() {
		return new File(mRestoreDirectory, Integer.toString(mBuffers.size() + 1));
	}
	
	private void setupRestoreDirectory() throws IOException {
		boolean exist = mRestoreDirectory.exists();
		if (!exist) {
			mRestoreDirectory.mkdirs();
		}
		mMetaData = new MemoryMappedBuffer(new File(mRestoreDirectory, "meta.dat"), FileChannel.MapMode.READ_WRITE, META_DATA_SIZE, false);
		
		if (exist) {
			restoreByteBuffers();
		} else {
			createByteBuffer();
			// Writes the initial position as both the length and the position in the new meta.dat.
			adjustLength();
		}
	}
	
}
