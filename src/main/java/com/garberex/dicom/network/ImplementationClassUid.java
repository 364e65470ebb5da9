/*
 * Reads and writes a user information sub item that holds one UID: a type byte, a reserved byte, a
 * two-byte big-endian length, then the UID's bytes.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * implements the "Implementation Class UID Sub Item" (type 52h) of a DICOM UserInformation Item
 */
class ImplementationClassUid extends PduItem {

	private int itemType = 0x52;

	private String uid;

	public ImplementationClassUid() {
	}

	public ImplementationClassUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	@Override
	public int encodedLength() {
		// The 4 counts the type, reserved and length bytes ahead of the UID, so a 16-character UID
		// gives 20.
		return 4 + uid.length();
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(itemType);
		out.write(0); // reserved
		out.writeChar(uid.length());
		out.write(uid.getBytes());
	}

	@Override
	public int read(DataInputStream in) throws IOException, IllegalValueException {

		// check type of item
		if (in.read() != itemType) {
			throw new IllegalValueException(
					"itemtype field of received Implementation Class UID Item  not "
							+ itemType);
		}

		in.read(); // read throwaway reserved byte;

		// readChar reads two bytes as an unsigned big-endian value, so the length ranges from 0 to
		// 65535.
		char length = in.readChar();
		byte[] b = new byte[length];
		in.readFully(b);
		// Trailing zero bytes that pad the UID to an even length are dropped before the string is
		// built.
		uid = new String(StringTool.trimZeros(b));

		// Returns every byte consumed, the 4 header bytes included.
		return 4 + length;
	}
}
