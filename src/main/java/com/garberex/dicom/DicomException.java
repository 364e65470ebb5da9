package com.garberex.dicom;

/**
 * Thrown when a DICOM value, element or stream cannot be converted, read or written.
 */
public class DicomException extends Exception {

   public DicomException(String message) {
      super(message);
   }

   /**
    * The message is prefixed with the tag, e.g. "(0010,0010) Person used for type: DA".
    */
   public DicomException(int group, int element, String message) {
      // Group and element print as four hex digits, e.g. group 16 gives 0010.
      super("(" + DumpUtils.toHexString(group, 4) + ","
            + DumpUtils.toHexString(element, 4) + ") " + message);
   }
}
