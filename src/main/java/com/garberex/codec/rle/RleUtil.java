package com.garberex.codec.rle;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading helpers for the RLE header, whose numbers are 32 bit little endian.
 */
class RleUtil {

  private RleUtil() {
  }

  /**
   * Reads a 32 bit little endian int, e.g. bytes 2 0 0 0 give 2.
   */
  static int get4bytes(InputStream is) throws IOException {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      int b = is.read();
      // A short header is an error rather than a partial value.
      if (b == -1)
        throw new EOFException("End of RLE header");
      // Byte i fills bits 8i to 8i+7, the first byte lowest.
      value |= b << (8 * i);
    }
    return value;
  }
}
