/*
 * Sub-item contract: encodedLength includes the 4-byte header (MaxPduLengthItem gives 8), and read
 * returns bytes consumed so UserInformationItem can count down its length.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class PduItem {

	public abstract int encodedLength();

	public abstract void write(DataOutputStream out) throws IOException;

	public abstract int read(DataInputStream in) throws IOException, IllegalValueException,
			UnknownUIDException;
}
