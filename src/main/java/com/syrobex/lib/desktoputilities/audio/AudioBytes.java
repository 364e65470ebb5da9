/*
 * Pairs an audio format with its raw byte array, rejecting a null for either at construction with
 * a NullPointerException.
 */
package com.syrobex.lib.desktoputilities.audio;

import javax.sound.sampled.AudioFormat;

public class AudioBytes {

	private final AudioFormat mAudioFormat;
	private final byte[] mAudioBytes;

	public AudioBytes(AudioFormat format, byte[] audioBytes) {
		mAudioBytes = audioBytes;
		mAudioFormat = format;

		checkNulls();
	}

	private void checkNulls() {
		if (mAudioBytes == null)
			throw new NullPointerException("Audio bytes cannot be null");

		if (mAudioFormat == null)
			throw new NullPointerException("Audio format cannot be null");
	}

	/**
	 * @return the audioFormat
	 */
	public AudioFormat getAudioFormat() {
		return mAudioFormat;
	}

	/**
	 * @return the audioBytes
	 */
	public byte[] getAudioBytes() {
		// Returns the array held, not a copy, so changes made through it are seen by every holder.
		return mAudioBytes;
	}

}
