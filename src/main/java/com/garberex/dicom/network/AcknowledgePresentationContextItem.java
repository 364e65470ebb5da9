/*
 * Reads and writes one presentation context item of an A-ASSOCIATE-AC: item type 0x21, a reserved
 * byte, a two-byte length, then context id, result, two reserved bytes and, when present, a
 * transfer syntax sub-item. The length field counts only the bytes after itself, so getLength and
 * read add the 4 header bytes to it.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class AcknowledgePresentationContextItem
{
  private byte itemType = (byte) 0x21;
  private int contextId;
  private int result;
  TransferSyntaxItem transferSyntax = new TransferSyntaxItem();
  private int itemLength; // item length field

  public AcknowledgePresentationContextItem()
  {
  }

  public AcknowledgePresentationContextItem(int contextId, int result, TransferSyntaxItem ts)
  {
    this.contextId = contextId;
    this.result = result;
    this.transferSyntax = ts;
    // The 4 covers context id, result and their two reserved bytes; the transfer syntax item's
    // length is added on top.
    itemLength = 4;

    if (ts != null)
      itemLength += ts.getLength();
  }

  public int getContextId()
  {
    return contextId;
  }

  public int getResult()
  {
    return result;
  }

  public int getLength()
  {
    return itemLength + 4;
  }

  public UIDEntry getTransferSyntax()
  {
    return transferSyntax.getUidEntry();
  }

  public void write(DataOutputStream data)
    throws IOException, IllegalValueException
  {
    data.write(itemType);
    data.write(0); // reserved1
    // writeChar puts the length as two big-endian bytes, as an unsigned 16-bit value.
    data.writeChar(itemLength);

    data.write(contextId);
    data.write(0); // reserved
    data.write(result);
    data.write(0); // reserved

    if (transferSyntax != null)
      transferSyntax.write(data);
  }

  public int read(DataInputStream data)
    throws IllegalValueException, IOException
  {
    if (data.read() != itemType) // read item type, and check it
      throw new IllegalValueException("itemtype field of received Presentation Context Item  not " + itemType);

    data.read(); // read reserved1

    itemLength = data.readChar();

    contextId = data.read();

    data.read(); // read reserved2

    result = data.read();

    data.read(); // read reserved3

    // Result 0 means accepted, and only then is a transfer syntax sub-item parsed.
    if (result == 0)
    {
      // accepted: read the transfer syntax item.
      transferSyntax.read(data);
    }
    else
    {
      // For a rejected context the rest of the item is skipped, keeping the stream aligned on the
      // next item.
      byte[] dummy = new byte[itemLength - 4]; // rest of unused field!
      data.readFully(dummy);
    }

    // The full item size, e.g. a length field of 25 gives 29.
    return itemLength + 4;
  }
}
