/*
 * Formats and parses the release request PDU, which is always ten bytes: type 5, a reserved byte,
 * a length of 4, and four reserved bytes.
 */
package com.garberex.dicom.network;

class ReleaseRequestCodec implements PduFormatter {

    protected ReleaseRequestCodec() {
    }

    @Override
    public void write(PduMessage msg, PduBuffer buffer) throws PduException {
        if (msg.getType() != 5 || !(msg instanceof ReleaseRequest)) throw new PduException("class " + getClass().getName() + " can only format release request PDU");
        // Passes setBuffer's check, since the length 4 plus the 6-byte header equals the 10-byte
        // array.
        buffer.setBuffer(new byte[] { 5, 0, 0, 0, 0, 4, 0, 0, 0, 0 });
    }

    @Override
    public PduMessage read(PduBuffer buffer) throws PduException {
        // Removes the header, so a ten-byte PDU gives 4.
        int length = buffer.getPduLength() - 6;
        if (length != 4) throw new PduException("Incorrect pdu length " + length + "for release request , should be 4");
        return new ReleaseRequest();
    }
}
