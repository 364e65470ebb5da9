package com.syrobex.tools.lib;

import StringUtilities.StringConverter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RandomSource {
	/**
	 * Available only where this device file exists; elsewhere construction throws
	 * RuntimeException.
	 */
	private static final String RANDOM_SOURCE = "/dev/urandom";

	private static RandomSource mInstance = null;

	/**
	 * Lazy and unsynchronized, so racing threads may each open the file.
	 */
	public static RandomSource getInstance() {
		if (mInstance == null) {
			mInstance = new RandomSource(RANDOM_SOURCE);
		}
		return mInstance;
	}

	private InputStream mRandomFile;

	private RandomSource(final String randomSource) {
		try {
			mRandomFile = new FileInputStream(randomSource);
		} catch (final FileNotFoundException e) {
			throw new RuntimeException("random source '" + randomSource + "' not found");
		}
	}

	/**
	 * Return byteCount bytes fresh from the source.
	 */
	public byte[] readBytes(final int byteCount) {
		final byte[] buffer = new byte[byteCount];
		try {
			// A single read; a short read is treated as failure rather than retried.
			final int bytesRead = mRandomFile.read(buffer);
			if (bytesRead != byteCount) {
				throw new IllegalStateException("requested " + byteCount + " bytes from " + RANDOM_SOURCE
						+ ", but got " + bytesRead);
			}
		} catch (final IOException e) {
			throw new RuntimeException("unable to read from random source " + RANDOM_SOURCE + ": " + e.toString());
		}
		return buffer;
	}

	/**
	 * Return a string denoting byteCount bytes from the source encoded in hex. Only printable ASCII characters are
	 * used. String contents may be suitable for placing directly into many types of config files.
	 */
	public String encodeBytes(final int byteCount) {
		// Each byte becomes two hex characters, so 16 bytes give a 32-character string.
		return StringConverter.hexString(readBytes(byteCount));
	}
}
