/*
 * Encodes a boxed value as bytes chosen by a numeric VR code, casting to the expected wrapper type
 * and delegating to the inherited endian-aware write methods. Each method returns what those
 * writes return, summed when more than one write is made.
 */
package com.garberex.dicom;

import java.io.OutputStream;

/**
 * A mid level outputstream that writes with endianess
 * 
 */
class DicomValueWriter extends EndianOutputStream {
  DicomValueWriter(OutputStream out) {
    super(out);
  }
  
  DicomValueWriter(OutputStream out, int endianness) {
    super(out, endianness);
  }

  int writeStringValue(Object val) throws java.io.IOException {
    return writeString((String) val);
  }

  int writeIntValue(Object val) throws java.io.IOException {
    int value = ((Integer) val).intValue();
    // value >>> 16 goes out first, so the upper half always precedes the lower half whatever the
    // stream's endianness; for 0x12345678, writeShort(0x1234) runs before the call with the full
    // value.
    return writeShort(value >>> 16) + writeShort(value);
  }

  int writeFloatValue(Object val) throws java.io.IOException {
    return writeInt(java.lang.Float.floatToIntBits(((Float) val).floatValue()));
  }

  int writeDoubleValue(Object val) throws java.io.IOException {
    return writeLong(java.lang.Double.doubleToLongBits(((Double) val)
        .doubleValue()));
  }

  int writeLongValue(Object val) throws java.io.IOException {
    // intValue keeps only the low 32 bits of the Long.
    return writeInt(((Long) val).intValue());
  }

  int writeShortValue(Object val) throws java.io.IOException {
    return writeShort(((Short) val).intValue());
  }

  int writeLongAsInt(Object val) throws java.io.IOException {
    return writeInt(((Long) val).intValue());
  }

  int writeIntAsShort(Object val) throws java.io.IOException {
    return writeShort((Integer) val);
  }

  int writeIntAsUnsignedShort(Object val) throws java.io.IOException {
    return writeShort((Integer) val);
  }

  /**
   * A value whose class does not match the cast for its code throws ClassCastException; unlisted
   * codes write nothing and return 0.
   */
  int writeValueByVr(Object value, int VR) throws java.io.IOException {
    switch (VR) {
      case 1:
        return this.writeLongAsInt(value);
      case 3:
        return this.writeIntAsShort(value);
      case 5:
        return this.writeIntValue(value);
      case 17:
        return this.writeStringValue(value);
      case 19:
        return this.writeLongValue(value);
      case 20:
        return this.writeDoubleValue(value);
      case 21:
        return this.writeIntAsUnsignedShort(value);
      case 23:
        return this.writeShortValue(value);
      case 26:
        return this.writeFloatValue(value);
      default:
        // nothing is written for other value representations
        return 0;
    }

  }

}
