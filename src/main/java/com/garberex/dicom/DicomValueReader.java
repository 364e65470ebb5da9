/*
 * Reads DICOM element values from a stream and turns them into Vectors of Java objects chosen by a
 * numeric VR code. readValue is the entry point: it rejects negative lengths, then either reads a
 * fixed-size array through the superclass or routes by VR to a reader for binary data, dates,
 * backslash-split byte buffers, a single byte buffer, a float array or parsed strings. Each reader
 * pulls its bytes through readBytes, so large values grow storage in steps rather than being
 * allocated up front.
 */
package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

class DicomValueReader extends ByteValueReader
{
 // backslash, the separator of multiple values
 private static final byte DELIMITER = 92;

 // values are read in pieces of this size so that storage grows with the data actually present
 private static final int READ_CHUNK = 65536;

 DicomValueReader (InputStream in)
 {
  super (in);
 }

 DicomValueReader (InputStream in, int capacity)
 {
  super (in, capacity);
 }

 private byte[] readBytes (int length)
  throws IOException
 {
  // Starts at no more than one chunk and grows only as chunks actually arrive, so a huge declared
  // length cannot force one huge allocation before any data is read. For length 200000: capacity
  // 65536, then 131072 after the second chunk, then min(200000, 262144) = 200000 for the third
  // chunk, and the last 3392 bytes fit without growing.
  byte[] bytes = new byte[Math.min (length, READ_CHUNK)];
  int filled = 0;
  while (filled < length) {
   byte[] chunk = new byte[Math.min (length - filled, READ_CHUNK)];
   readFully (chunk);
   if (filled + chunk.length > bytes.length)
    bytes = Arrays.copyOf (bytes, (int) Math.min ((long) length, Math.max (2L * bytes.length, (long) filled + chunk.length)));
   System.arraycopy (chunk, 0, bytes, filled, chunk.length);
   filled += chunk.length;
  }
  return bytes;
 }

 private Vector readValueArray (int VR, int count)
  throws IOException
 {
  Vector values = new Vector ();
  // The superclass counter is reset once before the whole run of count values, not for each value.
  resetCounter ();
  for (int i = 0; i < count; i++) {
    Object next = readValueOfVr (VR);
    values.addElement (next);
  }
  return (values);
 }

 String trimShortText (String s)
 {
  return s.trim();
 }
 
 String trimLongText (String s)
 {
     return s.trim();
 }
 
 String trimCodeText (String s)
 {
     return s.trim();
 }
 
 String trimNameText (String s)
 {
     return s.trim();
 }
 
 String trimIdText (String s)
 {
     return s.trim();
 }
 
 String trimUidText (String s)
 {
     return s.trim();
 }
 
 String trimTimeText (String s)
 {
     return s.trim();
 }
 
 String trimAgeText (String s)
 {
     return s.trim();
 }
 
 String trimDescriptionText (String s)
 {
     return s.trim();
 }
 
 String trimTextValue (String s)
 {
     return s.trim();
 }
 
 /**
  * With the Jdt DS-as-string switch on, the trimmed text is kept; otherwise a leading '+' is
  * stripped, blank text gives null and " +1.5 " gives 1.5f, while non-numeric text throws
  * NumberFormatException.
  */
 Object parseFloatValue (String s)
 {
  if (Jdt.isDSAsString())
  {
   return s.trim ();
  }
  else
  {
   String ds_trim = s;
    ds_trim = ds_trim.trim ();
    if (ds_trim.startsWith("+")) ds_trim = ds_trim.substring (1);
    return (ds_trim.equals ("")) ? null : new Float (ds_trim.trim ());
  }
 }
 
 Integer parseIntegerValue (String s)
 {
     // " +12 " becomes 12 and blank text becomes null; text that is not an integer throws
     // NumberFormatException.
     String val_str = s.trim ();
     if (val_str.startsWith ("+")) val_str = val_str.substring (1);
     return (val_str.equals ("")) ? null : new Integer (val_str);
 }
 
 Person parsePersonValue (String s)
 {
  return new Person (s.trim ());
 }
 
 Object parseDateValue(String s) 
 {
     // A null string goes to DDate too; any hyphen makes the text a DDateRange.
     if ((s == null) || (s.indexOf ("-") == -1)) {
         return new DDate (s);
     }
     else {
         return new DDateRange (s);
     }
 }
 
 /**
  * Only the VR codes listed get a parser; any other code yields null, which then replaces the
  * string element in readStringValues.
  */
 Object dispatchParse (String input, int VR)
 {
     switch (VR)
     {
     case 2:
         return trimTextValue(input);
     case 4:
         return trimShortText(input);
     case 6:
         return trimCodeText(input);
     case 7:
         return trimIdText(input);
     case 9:
         return trimLongText(input);
     case 16:
         return parseFloatValue(input);
     case 15:
         return parseIntegerValue(input);
     case 11:
         return parseDateValue(input);
     case 14:
         return parsePersonValue(input);
     case 12:
         return trimTimeText(input);
     case 13:
         return trimUidText(input);
     case 18:
         return trimNameText(input);
     case 27:
         return trimAgeText(input);
     case 28:
         return trimDescriptionText(input);
     }
     return null;
 }

 private Vector readByteBufferValue (int ds_bytes_length)
  throws IOException {
  Vector values = new Vector ();
  byte[] ds_bytes = readBytes (ds_bytes_length);
  // The whole value becomes one buffer and no backslash splitting is done.
  values.addElement (ByteBuffer.wrap (ds_bytes));
  return values;
 }

 private Vector readBackslashBytes (int ds_bytes_length)
  throws IOException {
  Vector values = new Vector ();
  byte[] ds_bytes = readBytes (ds_bytes_length);
  // index is the start of the current token; it only stays 0 when no delimiter was found, because
  // every delimiter moves it to at least 1.
  int index = 0;
  for (int i = 0; i < ds_bytes.length; i++) {
   if (ds_bytes[i] == DELIMITER) {
    byte[] ds_token = new byte[i - index];
    System.arraycopy (ds_bytes, index, ds_token, 0, ds_token.length);
    values.addElement (ByteBuffer.wrap (ds_token));
    index = i + 1;
   }
  }
  // Without delimiters the read array itself is wrapped; otherwise the bytes after the last
  // delimiter form the final token, so "A\" gives "A" and an empty buffer, and zero bytes give one
  // empty buffer.
  if (index == 0)
   values.addElement (ByteBuffer.wrap (ds_bytes));
  else {
   byte[] ds_token = new byte[ds_bytes.length - index];
   System.arraycopy (ds_bytes, index, ds_token, 0, ds_token.length);
   values.addElement (ByteBuffer.wrap (ds_token));
  }
  return values;
 }
  
 private Vector readBackslashStrings(int ds_bytes_length)
  throws IOException {
  Vector values = new Vector();
  byte[] ds_bytes = readBytes (ds_bytes_length);
  int sindex = 0;
  for (int i = 0; i < ds_bytes.length; i++) {
   if (ds_bytes[i] == DELIMITER) {
    // Bytes are decoded with the platform default charset.
    String s = new String(ds_bytes, sindex, i - sindex);
    values.addElement(s);
    sindex = i + 1;
   }
  }
  if (sindex == 0)
   values.addElement(new String(ds_bytes));
  else
   values.addElement(new String(ds_bytes, sindex, ds_bytes.length - sindex));
  return values;
 }

 private Vector readStringValues(int VR, int ds_bytes_length)
  throws IOException {
  Vector values;
  // Eight characters per value: 16 bytes give two strings from offsets 0 and 8.
  if ((VR == 11) && (ds_bytes_length % 8 == 0)) {
      // fixed-width values of 8 characters without separators
      String ds_string = readString (ds_bytes_length);
      values = new Vector();
      for (int j = 0; j < ds_bytes_length / 8; j++) {
          values.addElement (ds_string.substring(j * 8, (j + 1) * 8));
      }
  } else {
   values = readBackslashStrings(ds_bytes_length);
 }
 // Each split string is replaced in place by its parsed form, so the Vector's element types depend
 // on the VR.
 for (int i = 0; i < values.size(); i++)
 {
  Object parsed = dispatchParse ((String) values.elementAt(i), VR);
  values.setElementAt (parsed, i);
 }
 return values;
 }

 private Vector readBinaryValue (int VR, int ds_bytes_length)
 throws IOException {
  byte [] bytes = readBytes (ds_bytes_length);
  // byte pairs are swapped for this transfer syntax
  if (VR == 24 && getByteOrder() == 8195)
  {
   ArrayUtils.swapBytePairs (bytes);
  }
  Vector values = new Vector ();
  values.addElement (bytes);
  return values;
 }

 private Vector readDateValues(int ds_bytes_length)
  throws IOException {
  Vector values = new Vector();
  // An empty value still yields one element, a DDate built from null.
  if (ds_bytes_length == 0) {
      values.addElement(new DDate (null));
  }
  else 
  {
   String ds_string = readString(ds_bytes_length).trim();
   // A hyphen anywhere makes the whole trimmed text one DDateRange, without splitting on
   // backslashes.
   if (ds_string.indexOf('-') != -1) {
    values.addElement(new DDateRange(ds_string));
   }
   else {
    // StringTokenizer skips empty tokens, so consecutive backslashes add no empty dates.
    StringTokenizer tokenizer = new StringTokenizer(ds_string, "\\");
    while (tokenizer.hasMoreTokens()) {
     values.addElement (new DDate (tokenizer.nextToken ()));
    }
   }
  }
  return values;
 }

 private Vector readFloatValues(int ds_bytes_length)
  throws IOException {
  // 10 bytes give two floats read through readInt, and the remaining 2 bytes are read and dropped
  // so the stream moves past the whole value.
  int mod = ds_bytes_length % 4;
  int ds_float_length = (ds_bytes_length / 4);
  float[] ds_floats = new float[ds_float_length];
  for (int i = 0; i < ds_float_length; i++) 
   ds_floats[i] = Float.intBitsToFloat(readInt ());
  if (mod > 0) {
   byte[] ds_bytes = new byte[mod];
   readFully (ds_bytes);
  }
  Vector values = new Vector ();
  values.addElement (ds_floats);
  return values;
 }

 Vector readValue (int VR, int ds_bytes_length)
  throws IOException
 {
  if (ds_bytes_length < 0)
   throw (new IOException ("Invalid value length: " + ds_bytes_length));
  // A nonzero size from DDict marks a fixed-width VR whose value count is the byte length divided
  // by that size, e.g. 10 bytes of size 4 give 2 values.
  int ds_size = DDict.getTypeFixed (VR);
  Vector values;

  if (ds_size != 0) {
   int ds_length = ds_bytes_length / ds_size;
   values = readValueArray (VR, ds_length);
  }
  else {
    // VRs 6, 7, 14, 13, 18 and 27 are kept as ByteBuffers here; ValueConverter.decodeValue turns
    // them into strings or Person objects.
    switch (VR)
       {
     case 0:
     case 8:
     case 22:
     case 24:
     values = readBinaryValue(VR, ds_bytes_length);
     break;
     case 11: values = readDateValues (ds_bytes_length); break;
     case 6:
     case 7:
     case 14:
     values = readBackslashBytes (ds_bytes_length);
     break;
     case 13:
     case 18:
     case 27:
     values = readByteBufferValue (ds_bytes_length);
     break;
     case 29:
     values = readFloatValues(ds_bytes_length);
     break;
     default:
      values = readStringValues (VR, ds_bytes_length);
     break;
    }
   }
   return values;
 }
}
