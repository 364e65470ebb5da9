package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * A-ASSOCIATE-RJ PDU: a 6-byte header plus a fixed 4-byte body (reserved, result, source, reason),
 * 10 bytes in all.
 */
class AssociateRejectPdu {
	
    private int pduType = 0x03; // associate reject pdu

    private int pduLength;

    private int result;

    private int source;

    private int reason;

    public AssociateRejectPdu() {
    }

    public AssociateRejectPdu(int result, int source, int reason) {
        this.result = result;
        this.source = source;
        this.reason = reason;
    }

    /**
     * interchange of info from private Association Reject pdu to public Reject view.
     */
    public Reject toReject() {
        return new Reject(result, source, reason);
    }

    public void read(InputStream in) throws IOException, IllegalValueException {
		// initialise streams : read-ahead on inputstream //
    	PushbackInputStream pushback = new PushbackInputStream(in);
		DataInputStream dataIn = new DataInputStream(pushback);

		if (dataIn.read() != pduType)
			throw new IllegalValueException(
					"PDU-type field of Associate Reject PDU not " + pduType);

		// read throwaway reserved byte;
		dataIn.read();

		pduLength = dataIn.readInt();
		
		// This is the reserved byte that comes before the result field.
		dataIn.read();

		result = in.read();
		source = in.read();
		reason = in.read();
	}

	public void write(OutputStream out) throws IOException {

		// initialise streams
		DataOutputStream dataOut = new DataOutputStream(out);

		// write pdu type
		out.write(pduType);

		out.write(0); // reserved field is 0 for rejects ...
		dataOut.writeInt(4); // fixed length for rejects

		out.write(0); // reserved
		out.write(result);
		out.write(source);
		out.write(reason);

		// Flushed so the reject reaches the peer even when out is buffered.
		out.flush();
	}
}
