package com.garberex.dicom.network;

class ReleaseResponseFormatter implements PduFormatter {
	
	protected ReleaseResponseFormatter() {
	}

	/**
	 * makes a byte representation of a release response object for the
	 * transport-layer.
	 */
	@Override
	public void write(PduMessage msg, PduBuffer b) throws PduException {

		if (msg.getType() != 6 || !(msg instanceof ReleaseResponse))
			throw new PduException("class " + this.getClass().getName()
					+ " can only format release response PDU");

		// just makes a fixed byte array.
		byte[] result = {
				6, // pdu type
				0, // reserved
				0, 0, 0, 4, // lengthfield
				0, 0, 0, 0 // reserved
		};

		b.setBuffer(result);
	}

	@Override
	public PduMessage read(PduBuffer b) throws PduException {
		// getPduLength includes the 6-byte header, so a 10-byte PDU gives the required 4.
		int length = b.getPduLength() - 6;
		// release response has length 4 stated in dicom standard as fixed.
		if (length != 4)
			throw new PduException("Incorrect pdu length " + length
					+ "for release response , should be 4");
		// The four reserved body bytes are not inspected.
		return new ReleaseResponse();
	}
}
