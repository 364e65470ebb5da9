/*
 * Converts between a Request and the bytes of an A-ASSOCIATE-RQ PDU through AssociateRequest,
 * wrapping each checked failure in a PduException. write accepts only a Request of PDU type 1, and
 * read parses just the first getPduLength bytes of the buffer.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * make the byte representation of an association-rq object for the
 * transport-layer and vice versa
 */
class AssociateRequestPdu implements PduFormatter {

	protected AssociateRequestPdu() {
	}

	@Override
	public void write(PduMessage msg, PduBuffer b) throws PduException {

		// PDU type 1 is A-ASSOCIATE-RQ.
		if (msg.getType() != 1 || !(msg instanceof Request))
			throw new PduException("class " + this.getClass().getName()
					+ " can only format Associate Request PDU");

		try {
			AssociateRequest rqPdu = new AssociateRequest((Request) msg);
			// The PDU length only presizes the stream, which still grows if more is written.
			ByteArrayOutputStream out = new ByteArrayOutputStream(rqPdu.getPduLength());
			rqPdu.write(out);

			b.setBuffer(out.toByteArray());
		}
		catch (IllegalValueException e) {
			throw new PduException(e);
		}
		catch (IOException e) {
			throw new PduException(e);
		}
	}

	@Override
	public PduMessage read(PduBuffer b) throws PduException {
		AssociateRequest rqPdu = new AssociateRequest();

		try {
			// Bounding by getPduLength ignores any buffer bytes past the PDU.
			ByteArrayInputStream in = new ByteArrayInputStream(b.getBuffer(), 0,
					b.getPduLength());

			rqPdu.read(in);
			in.close();
			return rqPdu.getRequest();
		}
		catch (IllegalValueException e) {
			throw new PduException(e);
		}
		catch (UnknownUIDException e) {
			throw new PduException(e);
		}
		catch (IOException e) {
			throw new PduException(e);
		}
	}
}
