/*
 * Writes 2-, 4- and 8-byte integers in one of two byte orders, chosen by the transferSyntax field.
 * When transferSyntax equals 8195, the most significant byte goes first; for any other value, the
 * least significant byte goes first. Each integer is staged in a per-instance buffer and sent
 * through the counting write path. Each method returns the number of bytes it wrote.
 */
package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;

class EndianOutputStream extends CountingOutputStream {

	EndianOutputStream(OutputStream os) {
		super(os);
	}

	EndianOutputStream(OutputStream os, int count) {
		super(os, count);
	}

	void setTransferSyntax(int ts) {
		transferSyntax = ts;
	}

	int getTransferSyntax() {
		return transferSyntax;
	}

	void setExplicitVR(boolean t) {
		explicitVR = t;
	}

	boolean getExplicitVR() {
		return explicitVR;
	}

	/**
	 * These scratch buffers are reused by every call, so one instance must not be written from
	 * several threads at once.
	 */
	byte shortBuffer[] = new byte[2];

	byte intBuffer[] = new byte[4];

	byte longBuffer[] = new byte[8];

	int writeShort(int s) throws IOException {
		if (transferSyntax == 8195) {
			// Example: s = 0x1234 gives bytes 0x12, 0x34 here and 0x34, 0x12 in the other branch;
			// bits above the low 16 are dropped.
			shortBuffer[1] = (byte) s;
			shortBuffer[0] = (byte) (s >>> 8);
		} else {
			shortBuffer[0] = (byte) s;
			shortBuffer[1] = (byte) (s >>> 8);
		}

		write(shortBuffer);
		return (2);
	}

	int writeInt(int value) throws IOException {
		if (transferSyntax == 8195) {
			intBuffer[3] = (byte) value;
			intBuffer[2] = (byte) (value >>> 8);
			intBuffer[1] = (byte) (value >>> 16);
			intBuffer[0] = (byte) (value >>> 24);
		} else {
			intBuffer[0] = (byte) value;
			intBuffer[1] = (byte) (value >>> 8);
			intBuffer[2] = (byte) (value >>> 16);
			intBuffer[3] = (byte) (value >>> 24);
		}

		write(intBuffer);
		return (4);
	}

	int writeLong(long value) throws IOException {
		if (transferSyntax == 8195) {
			longBuffer[7] = (byte) value;
			longBuffer[6] = (byte) (value >>> 8);
			longBuffer[5] = (byte) (value >>> 16);
			longBuffer[4] = (byte) (value >>> 24);
			longBuffer[3] = (byte) (value >>> 32);
			longBuffer[2] = (byte) (value >>> 40);
			longBuffer[1] = (byte) (value >>> 48);
			longBuffer[0] = (byte) (value >>> 56);
		} else {
			longBuffer[0] = (byte) value;
			longBuffer[1] = (byte) (value >>> 8);
			longBuffer[2] = (byte) (value >>> 16);
			longBuffer[3] = (byte) (value >>> 24);
			longBuffer[4] = (byte) (value >>> 32);
			longBuffer[5] = (byte) (value >>> 40);
			longBuffer[6] = (byte) (value >>> 48);
			longBuffer[7] = (byte) (value >>> 56);
		}

		write(longBuffer);
		return (8);
	}

	/**
	 * Writes the string's bytes in the platform default charset and returns its character count.
	 */
	int writeString(String s) throws IOException {
		write(s.getBytes());
		return s.length();
	}

	int transferSyntax = 8193;

	boolean explicitVR = true;

	int counter = 0;
}
