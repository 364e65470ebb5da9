package com.garberex.tool;

/**
 * String helpers for the toolkit's printouts and PDU fields.
 */
public class StringTool {

   private StringTool() {
   }

   /**
    * Pads s with spaces on the right to width characters, for table columns; a longer s is
    * returned whole.
    */
   public static String fstr(String s, int width) {
      // String.valueOf turns a null s into "null", which is padded like any other text.
      StringBuffer b = new StringBuffer(String.valueOf(s));
      while (b.length() < width)
         b.append(' ');
      return b.toString();
   }

   /**
    * Drops the trailing zero bytes that pad a UID or name field to even length.
    */
   public static byte[] trimZeros(byte[] b) {
      int len = b.length;
      // Only trailing zeros go, e.g. {'1', '2', 0} becomes {'1', '2'}. Inner zeros stay.
      while (len > 0 && b[len - 1] == 0)
         len--;
      byte[] r = new byte[len];
      System.arraycopy(b, 0, r, 0, len);
      return r;
   }
}
