/*
 * Reads fixed-width integers and byte strings from the underlying stream, assembling each value
 * from a reused scratch buffer according to byteOrder. When byteOrder equals 0x2003 the first byte
 * read is the most significant; every other value, including the default 0x2001, reads the least
 * significant byte first. setByteOrder can be called between reads to switch the order mid-stream,
 * and writeShort pushes a value back in the same layout the short readers expect.
 */
package com.garberex.dicom;

import java.io.InputStream;

/**
 * A mid level InputStream that reads values in its configured big or little
 * endian byte order.
 */
class ByteOrderInputStream extends OffsetInputStream {
  /**
   * Defaults to 0x2001, which takes the least-significant-first branch of every reader.
   */
  int byteOrder = 0x2001;
  /**
   * Hold the result of the most recent readInt/readUnsignedInt and readLong calls; readLongSafe
   * leaves lastLong untouched.
   */
  int lastInt = 0;
  long lastLong = 0;

  /**
   * Scratch buffers reused by every call of the matching width, so each read overwrites the
   * previous bytes rather than allocating new ones.
   */
  byte shortBuffer[] = new byte[2];
  byte intBuffer[] = new byte[4];
  byte longBuffer[] = new byte[8];

  ByteOrderInputStream(InputStream in) {
    super(in);
  }
  
  ByteOrderInputStream(InputStream in, int bytes) {
    super(in, bytes);
  }

  /**
   * Masks the sign-extended byte so 0xFF becomes 255 instead of -1.
   */
  private int toUnsigned(byte thebyte) {
    return thebyte & 0xFF;
  }

  void setByteOrder(int order) {
    this.byteOrder = order;
  }

  int getByteOrder() {
    return this.byteOrder;
  }

  int readUnsignedShort() throws java.io.IOException {
    readFully(shortBuffer);
    // Example: bytes 0xFF 0xFE give (255 << 8) + 254 = 65534 here, and (254 << 8) + 255 = 65279 in
    // the other branch.
    if (this.byteOrder == 0x2003) {
      return ((toUnsigned(shortBuffer[0])) << 8) + (toUnsigned(shortBuffer[1]));
    }
    else { // 2001 or 2002 or anything else
      return ((toUnsigned(shortBuffer[1])) << 8) + (toUnsigned(shortBuffer[0]));
    }
  }

  // pushes a short back onto the stream in the current byte order
  void writeShort(int val) throws java.io.IOException {
    // Fills shortBuffer in the same byte layout readShort uses for the current order before
    // handing both bytes to unread.
    if (this.byteOrder == 0x2003) {
      shortBuffer[1] = (byte) (val & 0xFF);
      shortBuffer[0] = (byte) ((val >>> 8) & 0xFF);
    }
    else { // 2001 or 2002 or anything else
      shortBuffer[0] = (byte) (val & 0xFF);
      shortBuffer[1] = (byte) ((val >>> 8) & 0xFF);
    }
    unread(shortBuffer);
  }

  int readShort() throws java.io.IOException {
    readFully(shortBuffer);
    // The high byte is left unmasked so its sign extends: bytes 0xFF 0xFE in this order give (-1
    // << 8) + 254 = -2.
    if (this.byteOrder == 0x2003) {
      return ((shortBuffer[0]) << 8) + (toUnsigned(shortBuffer[1]));
    }
    else { // 2001 or 2002 or anything else
      return ((shortBuffer[1]) << 8) + (toUnsigned(shortBuffer[0]));
    }
  }

  int readUnsignedInt() throws java.io.IOException {
    readFully(intBuffer);
    // Since the result is an int, a most significant byte of 0x80 or more still yields a negative
    // value, with the same bits readInt returns.
    if (this.byteOrder == 0x2003) {
      lastInt = (toUnsigned(intBuffer[3]));
      lastInt += (toUnsigned(intBuffer[2])) << 8;
      lastInt += (toUnsigned(intBuffer[1])) << 16;
      lastInt += (toUnsigned(intBuffer[0])) << 24;
    }
    else { // 2001 or 2002 or anything else
      lastInt = (toUnsigned(intBuffer[0]));
      lastInt += (toUnsigned(intBuffer[1])) << 8;
      lastInt += (toUnsigned(intBuffer[2])) << 16;
      lastInt += (toUnsigned(intBuffer[3])) << 24;
    }
    return lastInt;
  }

  int readInt() throws java.io.IOException {
    readFully(intBuffer);
    if (this.byteOrder == 0x2003) {
      lastInt = (toUnsigned(intBuffer[3]));
      lastInt += (toUnsigned(intBuffer[2])) << 8;
      lastInt += (toUnsigned(intBuffer[1])) << 16;
      // Only the most significant byte is sign-extended; the lower three are masked before being
      // added.
      lastInt += (intBuffer[0]) << 24;
    }
    else { // 2001 or 2002 or anything else
      lastInt = (toUnsigned(intBuffer[0]));
      lastInt += (toUnsigned(intBuffer[1])) << 8;
      lastInt += (toUnsigned(intBuffer[2])) << 16;
      lastInt += (intBuffer[3]) << 24;
    }
    return lastInt;
  }

  long readLong() throws java.io.IOException {
    readFully(longBuffer);
    if (this.byteOrder == 0x2003) {
      // Each masked byte is widened to long before shifting, because an int shift by 32 or more
      // would use the shift distance modulo 32.
      lastLong = (toUnsigned(longBuffer[7]))
          + ((long) (toUnsigned(longBuffer[6])) << 8)
          + ((long) (toUnsigned(longBuffer[5])) << 16)
          + ((long) (toUnsigned(longBuffer[4])) << 24)
          + ((long) (toUnsigned(longBuffer[3])) << 32)
          + ((long) (toUnsigned(longBuffer[2])) << 40)
          + ((long) (toUnsigned(longBuffer[1])) << 48)
          + ((long) (toUnsigned(longBuffer[0])) << 56);

    }
    else { // 2001 or 2002 or anything else
      lastLong = (toUnsigned(longBuffer[0]))
          + ((long) (toUnsigned(longBuffer[1])) << 8)
          + ((long) (toUnsigned(longBuffer[2])) << 16)
          + ((long) (toUnsigned(longBuffer[3])) << 24)
          + ((long) (toUnsigned(longBuffer[4])) << 32)
          + ((long) (toUnsigned(longBuffer[5])) << 40)
          + ((long) (toUnsigned(longBuffer[6])) << 48)
          + ((long) (toUnsigned(longBuffer[7])) << 56);
    }
    return lastLong;
  }

  /**
   * Decodes exactly as readLong but keeps the result in a local, so lastLong is not changed by
   * this call.
   */
  long readLongSafe() throws java.io.IOException {
    long result;
    readFully(longBuffer);
    if (this.byteOrder == 0x2003) {
      result = (long) (toUnsigned(longBuffer[7]))
          + ((long) (toUnsigned(longBuffer[6])) << 8)
          + ((long) (toUnsigned(longBuffer[5])) << 16)
          + ((long) (toUnsigned(longBuffer[4])) << 24)
          + ((long) (toUnsigned(longBuffer[3])) << 32)
          + ((long) (toUnsigned(longBuffer[2])) << 40)
          + ((long) (toUnsigned(longBuffer[1])) << 48)
          + ((long) (toUnsigned(longBuffer[0])) << 56);

    }
    else { // 2001 or 2002 or anything else
      result = (long) (toUnsigned(longBuffer[0]))
          + ((long) (toUnsigned(longBuffer[1])) << 8)
          + ((long) (toUnsigned(longBuffer[2])) << 16)
          + ((long) (toUnsigned(longBuffer[3])) << 24)
          + ((long) (toUnsigned(longBuffer[4])) << 32)
          + ((long) (toUnsigned(longBuffer[5])) << 40)
          + ((long) (toUnsigned(longBuffer[6])) << 48)
          + ((long) (toUnsigned(longBuffer[7])) << 56);
    }
    return result;
  }

  /**
   * Reads exactly length bytes and decodes them with the platform default charset; a negative
   * length throws when the buffer is allocated.
   */
  String readString(int length) throws java.io.IOException {
    byte[] buffer = new byte[length];
    readFully(buffer);
    return new String(buffer);
  }
}
