/*
 * Holds an implementation version name and encodes it as an item with type 0x55, a zero reserved
 * byte, a two-byte length and the name bytes. read parses that layout and replaces the stored name
 * with the decoded one.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ImplementationVersionNameItem extends PduItem
{
  private int itemType = 0x55;
  private String versionName;

  public ImplementationVersionNameItem()
  {
  }
  public ImplementationVersionNameItem(String implementationVersionName)
  {
    this.versionName = implementationVersionName;
  }

  public String getVersionName()
  {
    return this.versionName;
  }
  
  public int encodedLength()
  {
  	// This needs a name, so an instance made with the no-argument constructor must read before
  	// encodedLength or write is called.
  	return 4 + versionName.length();
  }

  public void write(DataOutputStream data) throws IOException
  {
    data.write(itemType);
    data.write(0);
    data.writeChar(versionName.length());
    data.write(versionName.getBytes());
  }
  
  public int read(DataInputStream data)
    throws IOException, IllegalValueException
  {
    int bt;

    bt = data.read();

    if (bt != itemType)
      throw new IllegalValueException("itemtype field of received Implementation Version Name Item  not " + itemType);

    data.read(); // reserved

    char item_length = data.readChar();
    byte[] b = new byte[item_length];
    data.readFully(b);

    String s = new String(StringTool.trimZeros(b));

    versionName = s;

    // The bytes consumed are returned; for example, a 10-character name gives 14.
    return 4 + item_length; // header plus name length
  }
}
