package com.garberex.dicom;

/**
 * Holds the library release version, its build number and its build time.
 */
class DicomVersion {
  private DicomVersion()
  {
    // this should never be instantiated
  }
  
  static String getVersionMajor()
  {
    return "1";
  }

  static String getVersionMinor()
  {
    return "60";
  }

  static int getBuildNumber()
  {
    return 1179;
  }

  /**
   * Build time as milliseconds since the Java epoch.
   */
  static long getBuildTime()
  {
    return 1150113194817L; 
  }
}
