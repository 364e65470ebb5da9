/*
 * Converts between Abort messages and their byte form in a PduBuffer. write turns an Abort's
 * source and reason into an AbortPdu and stores its serialized bytes in the buffer. read parses
 * the buffer back into an Abort. I/O and value errors from either step are rethrown as
 * PduException.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class AbortPduFormatter implements PduFormatter {
	/**
	 * Create an <code>AbortPduFormatter</code>.
	 */
	
	protected AbortPduFormatter() {
	}
	
	@Override
	public void write(PduMessage pdumessage, PduBuffer pduBuffer) throws PduException {
		
		// 7: abort
		if (pdumessage.getType() == 7 && pdumessage instanceof Abort) {
			try {

				Abort abort = (Abort) pdumessage;
				AbortPdu abortPdu = new AbortPdu(abort.getSource(), abort
						.getReason());

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				abortPdu.write(out);

				pduBuffer.setBuffer(out.toByteArray());
				return;

			} catch (IOException e) {
				throw new PduException(e);
			}
		}
		// Reached for any message whose type is not 7 or which is not an Abort, because the
		// success path returns early.
		throw new PduException("class " + this.getClass().getName()
				+ " can only format Abort PDU");
	}
	
	@Override
	public PduMessage read(PduBuffer pduBuffer) throws PduException {

        AbortPdu abortPdu = new AbortPdu();

        try {
	        // Limits the stream to getPduLength bytes, so bytes past that length in a larger
	        // buffer are not parsed.
	        ByteArrayInputStream in = new ByteArrayInputStream(pduBuffer.getBuffer(), 0, pduBuffer.getPduLength() );
	        abortPdu.read( in );
	        in.close();
	        
        } catch (IllegalValueException e) {
			throw new PduException( e );
  		} catch (IOException e){
  			throw new PduException( e );
  		}

        return abortPdu.getAbort();

    } // read

}
