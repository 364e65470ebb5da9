/*
 * Encodes and decodes one item that carries a fixed application context name. write emits a type
 * byte, a zero reserved byte, a two-byte big-endian length and then the name bytes. read checks
 * that same layout and throws IllegalValueException for any other type byte or name. getLength
 * reports the size that write produces.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ApplicationContextItem
{
  private byte itemType = 0x10;
  private String applicationContextName = "1.2.840.10008.3.1.1.1";

  int getLength()
  {
    return applicationContextName.length() + 4;
  }

  /** writes this item to the given stream
   * @param data the stream to write to
   */
   void write(DataOutputStream data)
     throws IOException
  {
    data.write(itemType);
    data.write(0);
    data.writeChar(applicationContextName.length());
    data.write(applicationContextName.getBytes());
  }

  protected int read(DataInputStream data)
    throws IOException, IllegalValueException
  {
    int rl = 0;

    if (data.read() != itemType)
      throw new IllegalValueException("itemtype field of received Application Context Item  not " + itemType);

    data.read(); // reserved

    // readChar reads two bytes as an unsigned 16-bit value, so the length is between 0 and 65535
    // and never negative.
    char item_length = data.readChar();
    byte[] b = new byte[item_length];

    data.readFully(b);

    String s = new String(StringTool.trimZeros(b));

    if (!applicationContextName.equals(s))
    {
      throw new IllegalValueException("received Application Context Name  not " + applicationContextName);
    }

    // The return value is the number of bytes consumed; for the 21-character default name this is
    // 4 + 21 = 25, matching getLength.
    return 4 + item_length; // header plus name length
  }
}
