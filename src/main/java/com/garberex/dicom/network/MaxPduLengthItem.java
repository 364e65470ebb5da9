package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * implements the "Maximum Length Sub Item" (type 51h) of a DICOM UserInformation Item
 */
class MaxPduLengthItem extends PduItem {

	private int itemType = 0x51;

	private int maxPduLength;

	public MaxPduLengthItem() {
	}

	public MaxPduLengthItem(int maxPduLength) {
		this.maxPduLength = maxPduLength;
	}

	@Override
	public int encodedLength() {
		// A 4-byte header plus the 4-byte maximum length value, 8 bytes in all.
		return 4 + 4;
	}

	public int getMaxPduLength() {
		return maxPduLength;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(itemType);
		out.write(0); // reserved
		out.writeChar(4); // this length is a constant
		out.writeInt(maxPduLength);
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

		// length of next field
		char maxlen = in.readChar();
		// The bytes consumed are reported from the received length field plus the 4-byte header.
		maxPduLength = in.readInt();

		// bytes read
		return maxlen + 4;
	}
}
