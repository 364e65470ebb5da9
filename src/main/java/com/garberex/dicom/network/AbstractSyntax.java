/*
 * Holds one abstract syntax sub-item (item type 0x30) and converts it to and from its wire form:
 * type byte, reserved byte, two-byte length, then the UID text. read resolves the text through the
 * UID table. It returns the number of bytes it consumed so the enclosing item can track how much
 * of its length remains.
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

class AbstractSyntax {

    private byte itemType = 0x30;

    private UIDEntry abstractSyntax;

    public AbstractSyntax(UIDEntry abstractSyntax) {
        this.abstractSyntax = abstractSyntax;
    }

    public AbstractSyntax() {
    }

    public UIDEntry getAbstractSyntax() {
        return abstractSyntax;
    }

    public int getItemLength() {
        // Adds the four header bytes to the UID text length, so a 17-character UID gives 21.
        return abstractSyntax.getValue().length() + 4;
    }

    public void write(DataOutputStream dout) throws IOException {
        dout.write(itemType);
        dout.write(0x00);
        dout.writeChar(abstractSyntax.getValue().length());
        dout.write(abstractSyntax.getValue().getBytes());
    }

    public int read(DataInputStream din) throws IOException, IllegalValueException {
        if (din.read() != itemType) throw new IllegalValueException("wrong itemtype of abstract syntax");
        din.read();
        // readChar gives an unsigned two-byte big-endian length, so the value is never negative.
        char length = din.readChar();
        byte bytes[] = new byte[length];
        din.readFully(bytes);
        bytes = StringTool.trimZeros(bytes);
        String value = new String(bytes);
        try {
            abstractSyntax = UID.getUIDEntry(value);
        } catch (UnknownUIDException e) {
            // An unrecognised UID still yields an entry that carries the received text, so parsing
            // continues.
            abstractSyntax = new UIDEntry(0, value, "unknown uid", "??", 1);
        }
        // Counts the bytes taken from the stream, so the trimming at 106 does not change the
        // result.
        return length + 4;
    }
}
