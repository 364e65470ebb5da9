/*
 * Parses a data-transfer PDU into a list of PDV descriptors; write is not supported. read walks
 * the bytes after a 6-byte header. For each PDV it reads a 4-byte big-endian length, a context id
 * byte and a flags byte, and records the PDV's offset instead of copying its data. It then checks
 * that the PDVs fill the PDU exactly.
 */
package com.garberex.dicom.network;

import java.util.ArrayList;

class PDataTfFormatter implements PduFormatter
{
  protected PDataTfFormatter()
  {
  }

  public void write(PduMessage pdu, PduBuffer buffer) throws PduException
  {
  	throw new UnsupportedOperationException("method not implemented");
  }

  public PduMessage read(PduBuffer buffer) throws PduException
  {
  	byte[] b = buffer.getBuffer();
  	int m = buffer.getPduLength();
  	// m is used as the end offset within b, so the PDVs occupy b[6..m).
  	int offset = 6;
  	ArrayList arraylist = new ArrayList();
  	
		while(offset < m)
		{
			if(offset + 6 > m)
			{
				throw new PduException("length of PDataTF pdu inconsistent with lengths of contained PDVs");
			}
			PDataTFPdu.PDV pdv = new PDataTFPdu.PDV();
			pdv.offset = offset;
			// Big-endian decoding: the bytes 00 00 01 02 give 258.
			pdv.length = ((b[offset  ] & 0xff) << 24) |
							 ((b[offset+1] & 0xff) << 16) |
							 ((b[offset+2] & 0xff) <<  8) |
							 ((b[offset+3] & 0xff));
			// A length of at least 2 covers the context id and flags bytes. The upper bound keeps
			// the PDV inside m; with m = 20 and offset = 6, the largest allowed length is 10.
			if(pdv.length < 2 || pdv.length > m - offset - 4)
			{
				throw new PduException("length of PDataTF pdu inconsistent with lengths of contained PDVs");
			}
			pdv.contextId = b[offset+4] & 0xff;
			// Bit 0 of the flags byte marks command data and bit 1 marks the last fragment.
			pdv.isCommand = (b[offset+5] & 0x01) != 0;
			pdv.isLast = (b[offset+5] & 0x02) != 0;
			arraylist.add(pdv);
			// skip the pdv item: its length field plus the data it counts
			offset += pdv.length + 4;
		}
		// Each step keeps offset within m, so this mainly catches m below 6, where the loop never
		// runs.
		if(offset != m)
		{
			throw new PduException("length of PDataTF pdu inconsistent with lengths of contained PDVs");
		}
  	
  	PduMessage message = new PDataTFPdu(arraylist);
  	return message;
  }
}
