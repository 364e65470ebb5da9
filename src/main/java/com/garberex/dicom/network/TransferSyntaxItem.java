/*
 * Encodes and decodes one transfer syntax item: type byte 64, a zero reserved byte, a two-byte
 * length and the UID string. read looks the decoded string up in the UID table and keeps the
 * matching entry. getLength matches what write emits.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TransferSyntaxItem
{
  private byte itemType = 64;
  private UIDEntry uidEntry;

  public TransferSyntaxItem()
  {
  }

  public TransferSyntaxItem(UIDEntry uidEntry)
  {
    this.uidEntry = uidEntry;
  }

  public UIDEntry getUidEntry()
  {
    return uidEntry;
  }

  public int getLength()
  {
    return uidEntry.getValue().length() + 4;
  }

   void write(DataOutputStream data)
     throws IOException
  {
    data.write(itemType);
    data.write(0);
    data.writeChar(uidEntry.getValue().length());
    data.write(uidEntry.getValue().getBytes());
  }

  int read(DataInputStream data)
    throws IOException, IllegalValueException
  {
    // This compares against the literal 64, which has the same value as the itemType field.
    if (data.read() != 64)
      throw new IllegalValueException("itemtype field of received Transfer Syntax Item not " + itemType);

    data.read(); // reserved

    char item_length = data.readChar();
    byte[] b = new byte[item_length];

    data.readFully(b);

    String s = new String(StringTool.trimZeros(b));

    try
    {
      // get static uid if exists.
      uidEntry = UID.getUIDEntry(s);
    }
    catch (UnknownUIDException e)
    {
      // unknown dynamic uid.
      uidEntry = new UIDEntry(0, s, "unknown uid", "??", 3);
    }

    // The bytes consumed are returned, so the caller can advance past the item.
    return 4 + item_length; // header plus uid length
  }
}
