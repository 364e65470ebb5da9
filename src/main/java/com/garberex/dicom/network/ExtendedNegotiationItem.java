/*
 * Encodes and decodes the extended negotiation sub-item (type 56h): a 2-byte abstract syntax UID
 * length, the UID text, then application data filling the rest of the item. The two-argument
 * constructor prepares an item for write; the empty one is filled by read, which
 * UserInformationItem calls after peeking 56h.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ExtendedNegotiationItem extends PduItem {

	private int itemType = 0x56;

	private UIDEntry abstractSyntax;

	private byte[] data = new byte[0];

	public ExtendedNegotiationItem(UIDEntry abstractSyntax, byte[] data) {
		if (data == null)
			throw new NullPointerException();
		this.abstractSyntax = abstractSyntax;
		this.data = data;
	}

	public ExtendedNegotiationItem() {
	}

	public byte[] getData() {
		return data;
	}

	public UIDEntry getAbstractSyntax() {
		return abstractSyntax;
	}

	@Override
	public int encodedLength() {
		// 4 header bytes + 2-byte UID length + UID + data: a 12-character UID and 3 data bytes
		// give 21.
		return 4 + 2 + abstractSyntax.getValue().length() + data.length;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {

		out.write(itemType);
		out.write(0); // reserved
		// The item length excludes the 4-byte header, so it equals encodedLength() - 4.
		out.writeChar(2 + abstractSyntax.getValue().length() + data.length);
		out.writeChar(abstractSyntax.getValue().length());
		out.write(abstractSyntax.getValue().getBytes());
		out.write(data);
	}

	@Override
	public int read(DataInputStream in) throws IOException, IllegalValueException,
			UnknownUIDException {

		// check type of item
		if (in.read() != itemType) {
			throw new IllegalValueException(
					"itemtype field of received Implementation Version Name Item  not "
							+ itemType);
		}

		in.read(); // read throwaway reserved byte;

		// read length of remainder of item
		char length = in.readChar();
		char uidlen = in.readChar();
		// The UID and its 2-byte length field must fit inside the item, or the data size computed
		// below would be negative.
		if (uidlen + 2 > length) {
			throw new IllegalValueException(
					"abstract syntax length " + (int) uidlen
							+ " exceeds extended negotiation item length " + (int) length);
		}
		byte[] uidAsBytes = new byte[uidlen];
		in.read(uidAsBytes);
		uidAsBytes = StringTool.trimZeros(uidAsBytes);

		String uid = new String(uidAsBytes);
		try {
			abstractSyntax = UID.getUIDEntry(uid);
		}
		catch (UnknownUIDException ex) {
			// An unlisted UID still gets an entry with constant 0, so the read goes on instead of
			// failing.
			abstractSyntax = new UIDEntry(0, uid, "unknown uid", "??", 1);
		}

		// Data is whatever follows the UID: length 20 and uidlen 14 leave 4 bytes, and the
		// returned 24 adds the header.
		data = new byte[length - uidlen - 2];
		in.read(data);
		return 4 + length;
	}
}
