/*
 * Computes the encoded byte size of DICOM elements and nested objects before they are written.
 * Each element contributes a header of 8 or 12 bytes chosen by VR code and transfer syntax code,
 * plus a value length that, except for fixed-size types, adds one separator per value after the
 * first and is padded to an even count. Sequence values recurse through lengthOfObject, which also
 * stores each nested object's length in its length field as a side effect.
 */
package com.garberex.dicom;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A helper class that handles length calculation for a DICOM object and its
 * elements.
 */
class ElementLengths {

  ElementLengths() {
    super();
  }

  /**
   * Rounds odd lengths up by one: 7 becomes 8, 8 stays 8.
   */
  static int padToEven(int length) {
    return ((length & 1) == 1) ? length + 1 : length;
  }

  // number of separators needed between the values
  private static int lastIndex(Vector val) {
    // Returns 0 rather than -1 for an empty vector, so an empty value adds no separator.
    return (val.size() > 0) ? val.size() - 1 : 0;
  }

  /**
   * Null entries add no characters but still count toward lastIndex's separators.
   */
  private static int totalStringLength(Vector val) {
    int totalLength = 0;
    for (int i = 0; i < val.size(); i++) {
      if (val.elementAt(i) != null) {
        totalLength += ((String) val.elementAt(i)).length();
      }
    }
    return totalLength;
  }

  private static int totalFloatStringLength(Vector val) {
    int totalLength = 0;
    for (int i = 0; i < val.size(); i++) {
      if (val.elementAt(i) != null) {
        totalLength += ((Float) val.elementAt(i)).toString().length();
      }
    }
    return totalLength;
  }

  private static int totalIntegerStringLength(Vector val) {
    int totalLength = 0;
    for (int i = 0; i < val.size(); i++) {
      if (val.elementAt(i) != null) {
        totalLength += ((Integer) val.elementAt(i)).toString().length();
      }
    }
    return totalLength;
  }

  private static int totalPersonNameLength(Vector val) {
    int totalLength = 0;
    for (int i = 0; i < val.size(); i++) {
      // Counts encoded bytes from getBytes rather than characters, unlike the string totals above.
      totalLength += ((Person) val.elementAt(i)).toDICOMString('^').getBytes().length;
    }
    return totalLength;
  }

  private static int totalDateLength(Vector val) {
    int totalLength = 0;
    int max = val.size();
    // Returning early keeps elementAt(0) from throwing on an empty vector.
    if (max == 0) {
      return 0;
    }
    // A range as the first value stands for the whole element; any further values are not counted.
    if (val.elementAt(0) instanceof DDateRange) {
      totalLength = ((DDateRange) val.elementAt(0)).toDICOMString().length();
    }
    else {
      for (int i = 0; i < max; i++) {
        totalLength += ((DDate) val.elementAt(i)).toDICOMString().length();
      }
    }
    return totalLength;
  }

  private static int totalBufferLimit(Vector val) {
    int totalLength = 0;
    for (int i = 0; i < val.size(); i++) {
      totalLength += ((ByteBuffer) val.elementAt(i)).limit();
    }
    return totalLength;
  }

  private static int totalByteArrayLength(Vector val) {
    int totalLength = 0;
    for (int i = 0; i < val.size(); i++) {
      totalLength += ((byte[]) val.elementAt(i)).length;
    }
    return totalLength;
  }

  /**
   * Starts from a fixed 16 bytes when swap is set and 8 otherwise, then adds header and value
   * length for each element the enumeration yields.
   */
  static int lengthOfObject(DicomObject obj, int ts, boolean swap, boolean bigEndian) {
    int length = 0;
    if (swap) {
      length += 16;
    }
    else {
      length += 8;
    }
    for (Enumeration e = obj.enumerateVRs(bigEndian, ts, swap); e.hasMoreElements();) {
      DicomElement element = (DicomElement) e.nextElement();
      length += elementHeaderSize(element.val, element.vrCode, ts, swap);
      length += elementLength(element, ts, swap, bigEndian);
    }
    return length;
  }

  private static int lengthOfObjects(Vector val, int ts, boolean swap, boolean bigEndian) {
    int length = 0;
    for (int i = 0; i < val.size(); i++) {
      DicomObject obj = (DicomObject) val.elementAt(i);
      // Stores the freshly computed length on the nested object, so later readers of obj.length
      // see it.
      obj.length = lengthOfObject(obj, ts, swap, bigEndian);
      length += obj.length;
    }
    return length;
  }

  private static int headerLength(Vector val, boolean swap) {
    int vrLength, valueFieldSize;
    if (swap) {
      vrLength = 8;
      valueFieldSize = 16;
    }
    else {
      vrLength = 0;
      valueFieldSize = 8;
    }
    return vrLength;
  }

  private static int sequenceLength(Vector val) {
    return 8 + val.size() * 8;
  }

  private static boolean isNotReservedSyntax(int ts) {
    return (ts != 8193) && (ts != 8194) && (ts != 8195) && (ts != 8227);
  }

  private static boolean isEncapsulatedPixelData(DicomElement e) {
    return (e.group == 32736) && (e.element == 16) ? (e.val.size() > 1) : false;
  }

  private static int totalFloatArrayBytes(Vector val) {
    int totalLength = 0;
    for (int i = 0; i < val.size(); i++) {
      totalLength += ((float[]) val.elementAt(i)).length * 4;
    }
    return totalLength;
  }

  static int elementLength(DicomElement e, int ts, boolean swap, boolean bigEndian) {
    int typeFixed = DDict.getTypeFixed(e.vrCode);
    int length = 0;
    // fixed size values are neither separated nor padded
    if (typeFixed != 0) {
      // Example: a fixed size of 2 with three values gives 6, with no separators and no padding.
      return typeFixed * e.val.size();
    }
    switch (e.vrCode) {
      case 15:
        length = totalIntegerStringLength(e.val);
        break;
      case 28:
      case 12:
      case 9:
        length = totalStringLength(e.val);
        break;
      case 4:
      case 2:
        length = totalStringLength(e.val);
        break;
      case 11:
        length = totalDateLength(e.val);
        break;
      case 16:
        // Jdt.isDSAsString() decides whether the values are held as String or Float; a Float is
        // measured by its toString form, so 1.5f counts 3.
        if (Jdt.isDSAsString()) {
          length = totalStringLength(e.val);
        }
        else {
          length = totalFloatStringLength(e.val);
        }
        break;
      case 27:
        length = totalBufferLimit(e.val);
        break;
      case 7:
      case 6:
        length = totalBufferLimit(e.val);
        break;
      case 8:
      case 22:
      case 24:
        if (isEncapsulatedPixelData(e)) {
          // Sums every fragment plus 8 bytes and 8 more per fragment; fragments of 100, 50 and 11
          // bytes give 161 + 8 + 24 = 193, padded to 194.
          return padToEven(totalByteArrayLength(e.val) + sequenceLength(e.val));
        }
        else {
          // Otherwise only the first byte array is measured, with no separators.
          return (e.val.size() > 0) ? padToEven(((byte[]) e.val.elementAt(0)).length) : 0;
        }
      case 10:
        // Nested object lengths plus headerLength, which is 8 when swap is set and 0 otherwise.
        return padToEven(lengthOfObjects(e.val, ts, swap, bigEndian) + headerLength(e.val, swap));
      case 13:
      case 14:
      case 18:
        length = totalBufferLimit(e.val);
        break;
      case 29:
        // Four bytes per float; these values still receive separators in the final step.
        length = totalFloatArrayBytes(e.val);
        break;
      default:
        length = totalByteArrayLength(e.val);
        break;
    }
    // Example: values "AB" and "CDE" give 5 characters plus one separator, 6 bytes; "A", "B", "C"
    // give 3 plus 2, padded from 5 to 6.
    return padToEven(length + lastIndex(e.val));
  }

  private static int headerSizeFor(int vrCode, int ts) {
    // These two syntax codes use 8-byte headers for every VR code; otherwise codes 10, 22, 24, 27,
    // 8 and 0 take 12.
    if (ts == 8193 || ts == 8227) {
      return 8;
    }

    switch (vrCode) {
      case 10:
      case 22:
      case 24:
      case 27:
      case 8:
      case 0:
        return 12;
      default:
        return 8; 
    }
  }

  static int elementHeaderSize(Vector val, int vrCode, int ts, boolean swap) {
    // Only vrCode and ts affect the result; val and swap are not consulted.
    return headerSizeFor(vrCode, ts);
  }

  /**
   * Sums header and value length over every element in the table; the enumeration order does not
   * change the total.
   */
  static int lengthOfElements(IntHashtable elements, int ts, boolean swap, boolean bigEndian) {
    int length = 0;
    for (Enumeration e = elements.elements(); e.hasMoreElements();) {
      DicomElement element = (DicomElement) e.nextElement();
      length += elementHeaderSize(element.val, element.vrCode, ts, swap);
      length += elementLength(element, ts, swap, bigEndian);
    }
    return length;
  }
}
