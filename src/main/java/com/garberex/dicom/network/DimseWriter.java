package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs a DIMSE into P-DATA-TF PDUs in one reused buffer. Layout: bytes 0-5 hold the PDU header,
 * 6-11 the first PDV header, and data starts at 12.
 */
class DimseWriter {

	private OutputStream out;

	public DimseWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * sends a DIMSE as P-DATA-TF PDUs: first the command, then the data set if present.
	 * 
	 * @param dimse
	 *            the dimse
	 * @param pduSize
	 *            minimum size of the pdu buffer
	 * @param lastDimse
	 *            flag passed on when writing the command and the data set
	 * @param firstDcmObj
	 *            if true the command is sent in its own pdu before the data set
	 * @param ts
	 *            transfer syntax of the data set
	 */
	void send(Dimse dimse, int pduSize, boolean lastDimse,
			boolean firstDcmObj, int ts) throws IOException, DicomException {
		this.dimse = dimse;
		// The buffer is kept between calls and is only ever grown.
		if (buffer == null || buffer.length < pduSize) {
			buffer = new byte[pduSize];
		}
		// Reserves room for the PDU header and the first PDV header before any data is copied.
		bufferPos = 12;
		headerOffset = 6;
		DicomObject cmd = dimse.getCommand();
		PDataTFOutputStream pduOut = new PDataTFOutputStream();
		isCommand = true;
		cmd.write(pduOut, false, 0x2001, lastDimse);
		if (dimse.getDataSet() != null) {
			if (firstDcmObj)
				flushPdu(true);
			else
				writePdvHeader(true);
			DicomObject dataSet = dimse.getDataSet();
			isCommand = false;
			dataSet.write(pduOut, false, ts, lastDimse);
		}
		pduOut.close();
	}

	private void writePdvHeader(boolean lastPdv) {
		// writepdvheader
		int pdvLen = bufferPos - headerOffset - 4;
		buffer[headerOffset] = (byte) (pdvLen >> 24);
		buffer[headerOffset + 1] = (byte) (pdvLen >> 16);
		buffer[headerOffset + 2] = (byte) (pdvLen >> 8);
		buffer[headerOffset + 3] = (byte) pdvLen;
		buffer[headerOffset + 4] = (byte) dimse.getPresentationContextId();
		// Control bits: 01h marks command data and 02h marks the last fragment.
		buffer[headerOffset + 5] = (byte) ((isCommand ? 0x01 : 0) | (lastPdv ? 0x02 : 0));
		// Moves to the next header slot and reserves its 6 bytes, so the data set follows in the
		// same PDU.
		headerOffset += pdvLen + 4; 
		bufferPos += 6;            
	}

	private void flushPdu(boolean lastPdv) throws IOException {
		// write pdu header and pdv header
		int pduLen = bufferPos - 6;
		buffer[0] = 0x04;
		buffer[2] = (byte) (pduLen >> 24);
		buffer[3] = (byte) (pduLen >> 16);
		buffer[4] = (byte) (pduLen >> 8);
		buffer[5] = (byte) pduLen;
		int pdvLen = bufferPos - headerOffset - 4;
		buffer[headerOffset] = (byte) (pdvLen >> 24);
		buffer[headerOffset + 1] = (byte) (pdvLen >> 16);
		buffer[headerOffset + 2] = (byte) (pdvLen >> 8);
		buffer[headerOffset + 3] = (byte) pdvLen;
		buffer[headerOffset + 4] = (byte) dimse.getPresentationContextId();
		buffer[headerOffset + 5] = (byte) ((isCommand ? 0x01 : 0) | (lastPdv ? 0x02 : 0));
		out.write(buffer, 0, bufferPos);
		bufferPos = 12;
		headerOffset = 6;
	}

	class PDataTFOutputStream extends OutputStream {

		@Override
		public void write(int b) throws IOException {
			singleByte[0] = (byte) b;
			write(singleByte, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (b == null) {
				throw new NullPointerException();
			}
			if (off < 0 || len < 0 || off + len > b.length) {
				throw new IndexOutOfBoundsException();
			}      
			while (len > 0) {
				int n = Math.min(len, buffer.length - bufferPos);
				System.arraycopy(b, off, buffer, bufferPos, n);
				bufferPos += n;
				off += n;
				len -= n;
				// A full buffer is flushed as not-last only when more data follows, which leaves
				// the final fragment for close to mark as last.
				if (len > 0) {
					flushPdu(false);
				}
			}
		}
		
		@Override
		public void close() throws IOException {        
			flushPdu(true);
		}

		private byte[] singleByte = new byte[1];
	}
	
	private Dimse dimse;
	
	private boolean isCommand;
	
	private byte[] buffer;
	
	private int bufferPos;
	
	private int headerOffset;
	
	
}
