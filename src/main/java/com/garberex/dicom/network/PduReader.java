package com.garberex.dicom.network;

import java.io.IOException;
import java.io.InputStream;

/**
 *	reads pdus from an input stream and parses each with the formatter
 *	for its pdu type.
 */
class PduReader
{
	private InputStream input;
	private PduBuffer buffer = new PduBuffer();
  
  public PduReader(InputStream input)
  {
  	this.input = input;
  }
    
  /**
   * One buffer is reused for every read. An unknown pdu type ends in a PduException from
   * getFormatter.
   */
  public PduMessage read() throws IOException,PduException
  {
    buffer.read(input);
    PduFormatter formatter = PduFormatters.getFormatter(buffer.getPduType());
    return formatter.read(buffer);
  }

 	public PduBuffer getBuffer()
 	{
 		return buffer;
 	}
}
