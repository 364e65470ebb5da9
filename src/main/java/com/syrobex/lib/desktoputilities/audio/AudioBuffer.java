package com.syrobex.lib.desktoputilities.audio;

import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public interface AudioBuffer {

	/**
	 * Sets the position for reading or writing the buffer.
	 *
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the position is outside the buffer's data
	 */
	public void setPosition(long positionTemp);

	/**
	 * Current position in the buffer. Position is absolute (i.e from the very
	 * beginning)
	 */
	public long getPosition();

	/**
	 * Maximum allowed length of the buffer (after this point is considered
	 * garbage)
	 */
	public long getLength();

	/**
	 * Format of the data in this buffer
	 */
	public AudioFormat getAudioFormat();

	/**
	 * Returns an input stream to read the buffer from, starting at the
	 * buffer's current position.
	 */
	public InputStream getInputStream();

	/**
	 * Returns an output stream to write to the buffer, starting at the
	 * buffer's current position.
	 */
	public OutputStream getOutputStream();

	/**
	 * Copy bytes from the buffer to the target array
	 */
	public void copy(byte[] target, int offset, int count);

	/**
	 * Resets position and length to zero.
	 */
	public void clear();
}
