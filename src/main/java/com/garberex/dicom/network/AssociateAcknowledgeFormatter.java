package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * make the byte representation of an association-ac object for the
 * transport-layer and vice versa
 */
class AssociateAcknowledgeFormatter implements PduFormatter {

	protected AssociateAcknowledgeFormatter() {
	}

	/**
	 * this method reads in an associateaccept object and puts the pdu-version
	 * into the given pduBuffer.
	 */
	@Override
	public void write(PduMessage msg, PduBuffer b) throws PduException {

		// Both checks are needed: the type code alone does not guarantee that the cast below
		// succeeds.
		if (msg.getType() != 2 || !(msg instanceof Acknowledge))
			throw new PduException("class " + this.getClass().getName()
					+ " can only format Associate Acknowledge PDU");

		try {
			// companion uses write method to render itself
			Acknowledge ack = (Acknowledge) msg;
			AssociateAcknowledgePdu acPdu = new AssociateAcknowledgePdu(ack);
			// Sized to the full encoded PDU, header included, so the stream never has to grow.
			ByteArrayOutputStream out = new ByteArrayOutputStream(acPdu
					.getEncodedLength());
			acPdu.write(out);

			b.setBuffer(out.toByteArray());
			return;
		}
		catch (IllegalValueException e) {
			// Every checked failure is wrapped, so callers only handle PduException.
			throw new PduException(e);
		}
		catch (IOException e) {
			throw new PduException(e);
		}
	}

	@Override
	public PduMessage read(PduBuffer b) throws PduException {
		// companion that is requested to read an incomming msg
		AssociateAcknowledgePdu acPdu = new AssociateAcknowledgePdu();

		try {

			// Only the first getPduLength bytes are parsed, and anything after them in the buffer
			// is ignored.
			ByteArrayInputStream in = new ByteArrayInputStream(b.getBuffer(), 0,
					b.getPduLength());

			acPdu.read(in);
			in.close();
			return acPdu.getAcknowledge();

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
