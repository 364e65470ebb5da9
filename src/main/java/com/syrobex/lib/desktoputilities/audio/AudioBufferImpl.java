/*
 * Byte-array audio buffer that grows on demand as bytes are written at the shared position, and
 * reads back only up to the written length.
 */
package com.syrobex.lib.desktoputilities.audio;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

public class AudioBufferImpl extends AbstractAudioBuffer {

	private byte[] mBytes = new byte[0];

	public AudioBufferImpl(AudioFormat format) {
		super(format);
	}

	@Override
	public synchronized void copy(byte[] target, int offset, int count) {
		checkCopyLength(offset, count);
		System.arraycopy(mBytes, offset, target, 0, count);
	}

	@Override
	public synchronized int readImpl()
	{
		if (getPosition() >= getLength())
		{
			return -1;
		}

		// Masks to 0..255, so a stored byte of -1 reads as 255 and -1 stays free to mean end of
		// data.
		return mBytes[(int) getPositionAndIncrement()] & 0xff;
	}

	private synchronized void checkSize(int byteCount) {
		long position = getPosition();
		// Expand if needed
		if (position + byteCount > mBytes.length)
		{
			resize(position + byteCount);
		}
	}

	private synchronized void resize(long limit) {
		// Grows with 20% headroom: writing at position 100 needs 101 bytes, and 101 + 20 gives an
		// array of 121.
		mBytes = Arrays.copyOf(mBytes, (int) (limit + (long) (limit * 0.2)));
	}

	@Override
	public synchronized void writeImpl(int value)
	{
		checkSize(1);
		mBytes[(int) getPositionAndIncrement()] = (byte) value;
		setLength(getPosition());
	}

	@Override
	public synchronized void clear()
	{
		super.clear();
		mBytes = new byte[0];
	}
}
