/*
 * Converts single DICOM values between their text form, their raw bytes and the Java type stored
 * for each numeric VR code. decodeValue and toDicomString read stored values back (ByteBuffers for
 * 6, 7, 13, 18 and 27, and for 14 as well), parseValue and convertBytes build stored values from
 * text or bytes, and the checkValue overloads accept a typed Java value and widen, narrow or
 * reject it for the target VR. Unsupported pairings of type and VR throw DicomException, and toInt
 * extracts an int from the integer-like VRs.
 */
package com.garberex.dicom;

import java.nio.ByteBuffer;

class ValueConverter
{
 static Object decodeValue (Object value, int VR)
 {
  switch (VR)
  {
   case 6:
   case 7:
   case 13:
   case 18:
   case 27:
   // The buffer's whole backing array is decoded with the default charset and then trimmed.
   return (new String (((ByteBuffer) value).array ())).trim ();
   case 14:
    // The Jdt switch decides whether callers get the raw bytes or a Person.
    if (Jdt.isPNAsByteArray ())
     return ((ByteBuffer) value).array ();
    else
     return (new Person (new String (((ByteBuffer) value).array ())));
   default:
    return value;
  }
 }

 static Object parseValue (String s, int VR)
  throws DicomException
 {
  // Input is trimmed first, so whitespace-only text counts as empty for the numeric cases; a null
  // string throws NullPointerException here.
  s = s.trim ();
  switch (VR)
  {
   case 6:
   case 7:
   case 13:
   case 18:
   case 27:
   return ByteBuffer.wrap (s.getBytes ());
   case 2:
   case 4:
   case 9:
   case 12:
   case 28:
   return s;
   case 14:
   return ByteBuffer.wrap (s.getBytes());
   case 0:
   case 8:
   case 22:
   case 24:
   return s.getBytes ();
   case 3:
   case 15:
   case 21:
   // Blank text becomes null; malformed numbers throw NumberFormatException rather than
   // DicomException.
   if (s.equals (""))
    return null;
   else
    return new Integer (s);
   case 16:
   if (Jdt.isDSAsString ())
    return s;
   else
    if (s.equals (""))
     return null;
    else
     return new Float (s);
   case 26:
   if (s.equals (""))
    return null;
   else
    return new Float (s);
   case 20:
   if (s.equals (""))
          return null;
         else
          return new Double (s);
   case 1:
   case 19:
   if (s.equals (""))
         return null;
        else
         return new Long (s);
   case 23:
   if (s.equals (""))
    return null;
   else
    return new Short (s);
   case 11:
   return new DDate (s);
   case 17:
   // Only empty text or exactly four characters are accepted.
   if ((s.length () != 0) && (s.length () != 4))
    throw (new DicomException ("Type AS has to have 4 bytes fixed."));
   else
    return s;
   default:
   throw (new DicomException ("String used for type: " + DDict.getTypeName (VR)));
  }
 }

 static Object convertBytes (byte[] bytes, int VR)
  throws DicomException
 {
  switch (VR)
  {
   case 0:
   case 8:
   case 22:
   case 24:
   return bytes;
   case 14:
   return ByteBuffer.wrap(bytes);
   default:
   throw (new DicomException ("byte[] used for type: " + DDict.getTypeName (VR)));
  }
 }

 static Object checkValue (Integer value, int VR)
  throws DicomException
 {
  if (value == null)
  {
   return null;
  }
  else
  {
   switch (VR)
   {
    case 1:
    case 19:
    // VRs 1 and 19 are stored as Long, so the Integer is widened.
    return new Long (value.intValue ());
    case 3:
    case 5:
    case 15:
    case 21:
    return value;
    case 23:
    // shortValue keeps the low 16 bits, so 70000 becomes 4464.
    return new Short (value.shortValue ());
    default:
    throw (new DicomException ("Integer used for type: " + DDict.getTypeName (VR)));
   }
  }
 }

 static Object checkValue (Float value, int VR)
  throws DicomException
 {
  if (value == null)
  {
   return null;
  }
  else
  {
   switch (VR)
   {
    case 16:
    case 26:
    return (value);
    case 20:
    // Float input for VR 20 is widened to the Double that VR stores.
    return (new Double (value.doubleValue ()));
    default:
    throw (new DicomException ("Float used for type: " + DDict.getTypeName (VR)));
   }
  }
 }

 static Object checkValue (Double value, int VR)
  throws DicomException
 {
  if (value == null)
  {
   return null;
  }
  else
  {
   switch (VR)
   {
    case 16:
    case 26:
    // Double input for VRs 16 and 26 is narrowed to Float, which can lose precision.
    return (new Float(value.floatValue ()));
    case 20:
    return (value);
    default:
       throw (new DicomException ("Double used for type: " + DDict.getTypeName (VR)));
   }
  }
 }

 static Object checkValue (Person value, int VR)
  throws DicomException
 {
  switch (VR)
  {
   case 14:
    // The person name is stored as the bytes of its DICOM string, the same form decodeValue and
    // toDicomString read back.
    return ByteBuffer.wrap(value.toDICOMString ().getBytes ());
   default:
    throw (new DicomException ("Person used for type: " + DDict.getTypeName (VR)));
  }
 }

 static Object checkValue (DDate value, int VR)
  throws DicomException
 {
  switch (VR)
  {
   case 11:
    return value;
   default:
    throw (new DicomException ("DDate used for type: " + DDict.getTypeName (VR)));
  }
 }

 static Object checkValue (DDateRange value, int VR)
  throws DicomException
 {
  switch (VR)
  {
   case 11:
    return (value);
   default:
    throw (new DicomException ("DDateRange used for type: " + DDict.getTypeName (VR)));
  }
 }

 static Object checkValue (Short value, int VR)
  throws DicomException
 {
  switch (VR)
  {
   case 23:
    return value;
   default:
       throw (new DicomException ("Short used for type: " + DDict.getTypeName (VR)));
  }
 }

 static Object checkValue (Long value, int VR)
  throws DicomException
 {
  switch (VR)
  {
   case 1:
   case 19:
    return value;
   default:
    throw (new DicomException ("Long used for type: " + DDict.getTypeName (VR)));
  }
 }

 static Object checkValue (int[] value, int VR)
  throws DicomException
 {
  if (value == null)
  {
   return null;
  }
  if (value.length != 2)
   throw (new DicomException ("Only int[2] can be parsed"));
  switch (VR)
  {
   case 5:
   // The first int becomes the upper 16 bits and the second the lower, so {0x0010, 0x0020} gives
   // 0x00100020.
   return (new Integer ((value[0] << 16) + value[1]));
   default:
    throw (new DicomException ("2 ints used for type: " + DDict.getTypeName (VR)));
  }
 }

 static Object checkValue (float[] value, int VR)
  throws DicomException
 {
  if (value == null)
  {
   return null;
  }
  else
  {
   switch (VR)
   {
    case 29:
    return value;
    default:
     throw (new DicomException ("float array used for type: " + DDict.getTypeName (VR)));
   }
  }
 }

 static Object checkValue (DicomObject value, int VR)
  throws DicomException
 {
  if (VR == 10)
   return value;
  else
   throw (new DicomException ("DicomObject used for type: " + DDict.getTypeName (VR)));
 }

 static String toDicomString (Object value, int VR)
 {
  String s = "";
  if (value == null) return null;
  switch (VR)
  {
   case 6:
   case 7:
   case 13:
   case 18:
   case 27:
   s  = (new String (((ByteBuffer) value).array ())).trim ();
   break;
   case 2:
   case 4:
   case 9:
   case 12:
   case 17:
   case 28:
   s = ((String) value).trim ();
   break;
   case 14:
   // The stored bytes are rebuilt into a Person and written with '^' as the separator.
   s = (new Person (new String (((ByteBuffer) value).array ()))).toDICOMString ('^');
   break;
   case 0:
   s = new String ((byte[]) value);
   break;
   case 8:
   case 22:
   case 24:
   // hex dump of at most the first 12 bytes
   s = "";
   int limit = ((byte[]) value).length;
   if (limit > 12) limit = 12;
   for (int i = 0; i < limit; i++)
    if (i != limit - 1)
     s += DumpUtils.toHexString (((byte[]) value)[i], 2) + "\\";
    else
     s += DumpUtils.toHexString (((byte[]) value)[i], 2);
   // The ellipsis is added whenever the limit reached 12, so an array of exactly 12 bytes also
   // gets it.
   if (limit == 12) s += "...";
   break;
   case 5:
   // group and element packed into one int
   int intval = ((Integer) value).intValue ();
   // The upper and lower 16 bits are each rendered with DumpUtils.toHexString at width 4, giving
   // "(group,element)".
   int u_short = intval >> 16;
   int l_short = intval & 0x0000FFFF;
   s = "(" + DumpUtils.toHexString (u_short, 4)
    + "," + DumpUtils.toHexString (l_short, 4) + ")";
   break;
   case 16:
   case 26:
   s = value.toString ();
   break;
   case 20:
   s = ((Double) value).toString ();
   break;
   case 1:
   case 19:
   s = ((Long) value).toString ();
   break;
   case 3:
   case 15:
   case 21:
   s = ((Integer) value).toString ();
   break;
   case 23:
   s = ((Short) value).toString ();
   break;
   case 11:
   // VR 11 can hold either a DDate or a DDateRange; a failed DDate cast selects the range form.
   try {
    s = ((DDate) value).toDICOMString ();
   } catch (ClassCastException e) {
    s = ((DDateRange) value).toDICOMString ();
   }
   break;
   default:
   return (null);
  }
  return s;
 }

 static int toInt (Object value, int VR)
  throws DicomException
 {
  // A null value gives Integer.MAX_VALUE instead of an exception.
  if (value == null) return Integer.MAX_VALUE;
  switch (VR)
  {
   case 3:
   case 15:
   case 21:
   return ((Integer) value).intValue ();
   case 1:
   case 19:
   // Long values are narrowed by intValue, which keeps only the low 32 bits.
   return ((Long) value).intValue ();
   case 23:
   return ((Short) value).intValue ();
   case 5:
   return ((Integer) value).intValue ();
   default:
   throw (new DicomException ("unable to convert " + DDict.getTypeName (VR) + " to int"));
  }
 }
}
