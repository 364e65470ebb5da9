/*
 * Converts between Reject messages and their encoded bytes by way of AssociateRejectPdu. write
 * accepts only a type 3 Reject, copies its result, source and reason into a PDU object, serializes
 * it into memory and hands the bytes to the buffer. read parses the buffer back into a Reject.
 * IOException and IllegalValueException are wrapped in PduException.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class AssociateRejectFormatter implements PduFormatter
{
  protected AssociateRejectFormatter()
  {
  }

  public void write(PduMessage pdu, PduBuffer buffer) throws PduException
  {
  	// type 3: associate reject
  	if(!(pdu.getType() == 3 && pdu instanceof Reject))
  		throw new PduException("class "+getClass().getName()+" can only format Associate Reject PDU");

  	try
  	{
  		Reject r = (Reject)pdu;
			AssociateRejectPdu rpdu = new AssociateRejectPdu(r.getResult(), r.getSource(), r.getReason());
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			rpdu.write(b);

  		buffer.setBuffer(b.toByteArray());
		}
		catch(IOException e)
		{
			throw new PduException(e);
		}
  }

	public PduMessage read(PduBuffer buffer) throws PduException
  {
  	AssociateRejectPdu rpdu = new AssociateRejectPdu();
		try
		{

  		// Parsing is limited to the PDU length the buffer reports, not the whole array.
  		ByteArrayInputStream bis = new ByteArrayInputStream (buffer.getBuffer(), 0, buffer.getPduLength());
			rpdu.read(bis);
			bis.close();
			
			return rpdu.toReject();
		}
		catch(IllegalValueException e)
		{
			throw new PduException(e);
		}
		catch(IOException e)
		{
			throw new PduException(e);
		}
  }

}
