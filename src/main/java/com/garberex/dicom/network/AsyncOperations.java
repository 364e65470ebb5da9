package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * implements the "Asynchronous Operations Window Sub Item" (type 53h) of a DICOM UserInformation
 * Item: the maximum number of operations invoked and performed, 2 bytes each.
 */
class AsyncOperations extends PduItem {

	private int itemType = 0x53;

	/**
	 * Both counts are 1 until set or read.
	 */
	private int maxOperationsInvoked = 1;

	private int maxOperationsPerformed = 1;

	public int getMaxOperationsInvoked() {
		return maxOperationsInvoked;
	}

	public void setMaxOperationsInvoked(int maxOperationsInvoked) {
		this.maxOperationsInvoked = maxOperationsInvoked;
	}

	public int getMaxOperationsPerformed() {
		return maxOperationsPerformed;
	}

	public void setMaxOperationsPerformed(int maxOperationsPerformed) {
		this.maxOperationsPerformed = maxOperationsPerformed;
	}

	@Override
	public int encodedLength() {
		// 4 header bytes plus two 2-byte counts, 8 in all.
		return 4 + 4;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(itemType);
		out.write(0); // reserved
		out.writeChar(4); // this length is a constant
		// writeChar keeps only the low 16 bits, so each count must lie in 0 to 65535.
		out.writeChar(maxOperationsInvoked);
		out.writeChar(maxOperationsPerformed);
	}

	@Override
	public int read(DataInputStream in) throws IOException, IllegalValueException {

		// check type of item
		if (in.read() != itemType) {
			throw new IllegalValueException(
					"itemtype field of received Asynchronous Operations Window Item  not "
							+ itemType);
		}

		in.read(); // read throwaway reserved byte;

		char length = in.readChar();
		maxOperationsInvoked = in.readChar();
		maxOperationsPerformed = in.readChar();

		// This returns the length field plus the header, e.g. 4 + 4 = 8 for the usual length of 4,
		// while the read always takes 8 bytes.
		return 4 + length;
	}
}
