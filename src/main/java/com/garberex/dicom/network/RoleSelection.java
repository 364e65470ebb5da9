package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * implements the "SCP/SCU Role Selection Sub Item" (type 54h) of a DICOM UserInformation Item:
 * the SOP class UID with its length, then one byte each for the SCU and the SCP role.
 */
class RoleSelection extends PduItem {

	private int itemType = 0x54;

	private UIDEntry abstractSyntax;

	private int scuRole;

	private int scpRole;

	public RoleSelection() {
	}

	public RoleSelection(UIDEntry abstractSyntax, int scuRole, int scpRole) {
		this.abstractSyntax = abstractSyntax;
		this.scuRole = scuRole;
		this.scpRole = scpRole;
	}

	public UIDEntry getAbstractSyntax() {
		return abstractSyntax;
	}

	public int getScuRole() {
		return scuRole;
	}

	public int getScpRole() {
		return scpRole;
	}

	@Override
	public int encodedLength() {
		// 4 header bytes, the 2-byte UID length, one byte per UID character and two role bytes.
		// For example, a 17-character UID gives 25.
		return 4 + 2 + abstractSyntax.getValue().length() + 2;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(itemType);
		out.write(0); // reserved
		// The item length leaves out the 4 header bytes.
		out.writeChar(2 + abstractSyntax.getValue().length() + 2);
		out.writeChar(abstractSyntax.getValue().length());
		out.write(abstractSyntax.getValue().getBytes());
		// Only the low 8 bits of each role are written.
		out.write(scuRole);
		out.write(scpRole);
	}

	@Override
	public int read(DataInputStream in) throws IOException, IllegalValueException,
			UnknownUIDException {

		// check type of item
		if (in.read() != itemType) {
			throw new IllegalValueException(
					"itemtype field of received SCP/SCU Role Selection Item  not "
							+ itemType);
		}

		in.read(); // read throwaway reserved byte;

		char length = in.readChar();
		char uidlen = in.readChar();
		// This keeps the UID inside the item and the skip count below from going negative. For
		// example, length 21 with uidlen 17 skips 0 bytes.
		if (uidlen + 4 > length) {
			throw new IllegalValueException(
					"SOP class UID length " + (int) uidlen
							+ " exceeds role selection item length " + (int) length);
		}
		byte[] uidAsBytes = new byte[uidlen];
		in.readFully(uidAsBytes);
		// Trailing zero bytes that pad the UID are dropped before the lookup.
		String uid = new String(StringTool.trimZeros(uidAsBytes));
		try {
			abstractSyntax = UID.getUIDEntry(uid);
		}
		catch (UnknownUIDException ex) {
			// An unknown UID is kept as its string, so the item still parses.
			abstractSyntax = new UIDEntry(0, uid, "unknown uid", "??", 1);
		}
		scuRole = in.read();
		scpRole = in.read();
		// skip what the item holds beyond the two roles
		in.skipBytes(length - uidlen - 4);

		// This is the whole item size, header included.
		return 4 + length;
	}
}
