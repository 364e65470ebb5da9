package com.garberex.dicom;

public class Debug {

  public static int DEBUG = 0;

  /**
   * Print a message on the standard error output stream.
   */
  public static void printMessage(String message, int group, int element) {
    // Group and element are printed as 4 hex digits, followed by the dictionary description.
    System.err.println(message+": ("+DumpUtils.toHexString(group, 4)+","+DumpUtils.toHexString(element, 4)+")  "+ DDict.getDescription(DDict.lookupDDict(group, element))+ ".");
  }

  /**
   * Print a message on the standard error output stream.
   */
  public static void printMessage(String message) {
    System.err.println(message);
  }

}
