/*
 * Reads and writes the fixed ten-byte abort PDU: a type byte, a reserved byte, a four-byte length,
 * two reserved bytes, then the source and reason bytes. read checks the type byte before parsing
 * the remaining fields. getAbort wraps the parsed or constructed source and reason in an Abort.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

class AbortPdu {

    private int pduType = 0x07;

    private int pduLength;

    private int source;

    private int reason;

    public AbortPdu() {

    }

    public AbortPdu(int source, int reason) {
        this.source = source;
        this.reason = reason;
    }

    public Abort getAbort() {
        return new Abort(source, reason);
    }

    public void read(InputStream in) throws IOException, IllegalValueException {
        PushbackInputStream pin = new PushbackInputStream(in);
        DataInputStream din = new DataInputStream(pin);
        if (din.read() != pduType) throw new IllegalValueException("PDU-type field of Abort PDU not " + pduType);
        in.read();
        // The declared length is stored, but the parse still takes exactly four more bytes
        // whatever it says.
        pduLength = din.readInt();
        in.read();
        in.read();
        source = in.read();
        reason = in.read();
    }

    public void write(OutputStream out) throws IOException {
        DataOutputStream dout = new DataOutputStream(out);
        out.write(pduType);
        out.write(0x00);
        // The length counts only the bytes after the six-byte header: two reserved bytes, source
        // and reason.
        dout.writeInt(4);
        out.write(0);
        out.write(0);
        out.write(source);
        out.write(reason);
    }
}
