package com.garberex.dicom;

import com.garberex.log.DefaultJdtLoggerFactory;
import com.garberex.log.JdtLoggerFactory;

import java.util.Date;

/**
 * Provides information about the currently used version of JDT.
 * Some global configuration values are accessible here; their defaults
 * are read from system properties:
 * <table>
 * <tr>
 * <td>Property</td>
 * <td>Default</td>
 * </tr>
 * <tr>
 * <td>jdt.types.dsstring</td>
 * <td>false</td>
 * </tr>
 * <tr>
 * <td>jdt.types.fixda</td>
 * <td>false</td>
 * </tr>
 * <tr>
 * <td>jdt.types.noseqdelim</td>
 * <td>false</td>
 * </tr>
 * <tr>
 * <td>jdt.types.keeppn</td>
 * <td>false</td>
 * </tr>
 * <tr>
 * <td>jdt.types.lookupddict</td>
 * <td>false</td>
 * </tr>
 * <tr>
 * <td>jdt.types.readfilemetaimplicit</td>
 * <td>false</td>
 * </tr>
 * <tr>
 * <td>jdt.types.pnasbytearray</td>
 * <td>false</td>
 * </tr>
 * <tr>
 * <td>jdt.io.undeflengthseq</td>
 * <td>true</td>
 * </tr>
 * <tr>
 * <td>jdt.io.grouplengths</td>
 * <td>true</td>
 * </tr>
 * </table>
 *
 */
public final class Jdt {

  // all information is static, so this class is not instantiated
  private Jdt() {
  }

// start build info

  /**
   * The major version of JDT
   */
  public final static String MAJOR_VERSION = DicomVersion.getVersionMajor();

  /**
   * The minor version of JDT
   */
  public final static String MINOR_VERSION = DicomVersion.getVersionMinor();

  /**
   * The build number of JDT
   */
  public final static int BUILD = DicomVersion.getBuildNumber();

  /**
   * The build time of JDT
   */
  public final static long BUILDTIME = DicomVersion.getBuildTime();

  /**
   * The default implementation UID
   */
  public final static String DEFAULT_IMPLEMENTATION_CLASS_UID =
                                           "1.2.826.0.1.3680043.2.60.0.1";

  /**
   * The default implementation version name
   */
  public final static String DEFAULT_IMPLEMENTATION_VERSION_NAME =
      "jdt" + MAJOR_VERSION + MINOR_VERSION + "_" + BUILD;

// end build info

  /**
   * @return the version
   */
  public static String getVersion() {
    // Major and minor are joined by a dot here. DEFAULT_IMPLEMENTATION_VERSION_NAME joins them
    // with no separator, followed by "_" and the build number.
    return "JDT " + MAJOR_VERSION + "." + MINOR_VERSION;
  }

  /**
   * @return the build no
   */
  public static int getBuild() {
    return BUILD;
  }

  /**
   * @return the build time (as a long)
   */
  public static long getBuildTime() {
    return BUILDTIME;
  }

  /**
   * @return the about info
   */
  public static String getAboutInfo() {
    return getVersion() + " (c) 1999 - 2005 Examplesoft (www.examplesoft.example)";
  }

  // Global vars
  private static boolean dsAsString = false;
  /**
   * These flags are static, so a setter changes the behaviour for every caller in the JVM from
   * then on.
   */
  private static boolean fixDA = false;
  private static boolean noSeqDelim = false;
  private static boolean keepPN = false;
  private static boolean lookupDDict = false;
  private static boolean readFileMetaImplicit = false;
  private static boolean pnAsByteArray = false;
  private static boolean undefLengthSeq = true;
  private static boolean grouplengths = true;

  // Get system properties

  static {
    // Read once when the class loads, and setters override them afterwards. Only "true", in any
    // letter case, turns a flag on; "yes" or "1" give false.
    dsAsString = System.getProperty("jdt.types.dsstring", "false").equalsIgnoreCase("true");
    fixDA = System.getProperty("jdt.types.fixda", "false").equalsIgnoreCase("true");
    noSeqDelim = System.getProperty("jdt.types.noseqdelim", "false").equalsIgnoreCase("true");
    keepPN = System.getProperty("jdt.types.keeppn", "false").equalsIgnoreCase("true");
    lookupDDict = System.getProperty("jdt.types.lookupddict", "false").equalsIgnoreCase("true");
    readFileMetaImplicit = System.getProperty("jdt.types.readfilemetaimplicit", "false").equalsIgnoreCase("true");
    pnAsByteArray = System.getProperty("jdt.types.pnasbytearray", "false").equalsIgnoreCase("true");
    // These two default to the string "true", so an unset property leaves them on, while any other
    // value turns them off.
    undefLengthSeq = System.getProperty("jdt.io.undeflengthseq", "true").equalsIgnoreCase("true");
    grouplengths = System.getProperty("jdt.io.grouplengths", "true").equalsIgnoreCase("true");

  }

  /**
   * @return true if DS values are kept as strings
   */
  public static boolean isDSAsString() {
    return dsAsString;
  }

  /**
   * @param dsAsString if true DS is forced to be strings
   */
  public static void setDSAsString(boolean dsAsString) {
    Jdt.dsAsString = dsAsString;
  }

  /**
   * @return true if the dicom objects will fix invalid DA dates
   */
  public static boolean isFixDA() {
    return fixDA;
  }

  /**
   * @param fixDA if true will fix invalid DA dates
   */
  public static void setFixDA(boolean fixDA) {
    Jdt.fixDA = fixDA;
  }

  /**
   * @return  true if JDT should ignore sequence delimiters
   */
  public static boolean isNoSeqDelim() {
    return noSeqDelim;
  }

  /**
   * @param noSeqDelim - if true JDT will ignore sequence delimiters
   */
  public static void setNoSeqDelim(boolean noSeqDelim) {
    Jdt.noSeqDelim = noSeqDelim;
  }

  /**
   * @return true if JDT should keep PN ^ chars
   */
  public static boolean isKeepPN() {
    return keepPN;
  }

  /**
   * @param keepPN if true keeps PN ^ chars
   */
  public static void setKeepPN(boolean keepPN) {
    Jdt.keepPN = keepPN;
  }

  /**
   * @return true if JDT will use the internal Dicom Data Dictionary to look up VR - types.
   */
  public static boolean isLookupDDict() {
    return lookupDDict;
  }

  /**
   * @param lookupDDict if true JDT will use the internal Dicom Data Dictionary to look up VR - types
   */
  public static void setLookupDDict(boolean lookupDDict) {
    Jdt.lookupDDict = lookupDDict;
  }

  /**
   * @return true if implicit VRs may be read in the file meta information
   */
  public static boolean isReadFileMetaImplicit() {
    return Jdt.readFileMetaImplicit;
  }

  /**
   * @param readFileMetaImplicit if true implicit VRs may be read in the file meta information
   */
  public static void setReadFileMetaImplicit(boolean readFileMetaImplicit) {
    Jdt.readFileMetaImplicit = readFileMetaImplicit;
  }

  /**
   * @return true if the dicom objects  keep PN:s as byte arrays at read.
   */
  public static boolean isPNAsByteArray() {
    return pnAsByteArray;
  }

  /**
   * @param pnAsByteArray if true keeps PN:s as byte arrays at read
   */
  public static void setPNAsByteArray(boolean pnAsByteArray) {
    Jdt.pnAsByteArray = pnAsByteArray;
  }

  /**
   * @return true if undefined length sequences are to be used as default (writing sequences)
   */
  public static boolean isWriteDefaultUndefLenSequences() {
    return undefLengthSeq;
  }

  /**
   * @param undefLengthSeq used to get default undefined length sequence (true) or not (false) when writing a file
   */
  public static void setWriteDefaultUndefLenSequences(boolean undefLengthSeq) {
    Jdt.undefLengthSeq = undefLengthSeq;
  }
  /**
   * @return true if group length elements are written by default
   */
  public static boolean isWriteDefaultGroupLengths() {
    return grouplengths;
  }

  /**
   * @param grouplengths if true group length elements are written by default
   */
  public static void setWriteDefaultGroupLengths(boolean grouplengths) {
    Jdt.grouplengths = grouplengths;
  }

  // logging related stuff
  private static JdtLoggerFactory jdtLoggerFactory = new DefaultJdtLoggerFactory();

  /**
   * @param jlf logger factory
   */
  public static void setJdtLoggerFactory(JdtLoggerFactory jlf) {
    // Replaces the factory for all callers; the default factory is used until this runs.
    jdtLoggerFactory = jlf;
  }

  /**
   * @return logger factory
   *
   */
  public static JdtLoggerFactory getJdtLoggerFactory() {
    return jdtLoggerFactory;
  }

  /**
   * Prints the version information
   * @param args comand line args
   */
  public static void main(String[] args) {
    System.out.println("Examplesoft JDT");
    System.out.println("Version: " + MAJOR_VERSION + "." + MINOR_VERSION);
    System.out.println("Build: " + BUILD);
    // BUILDTIME is taken as milliseconds since the epoch, as java.util.Date expects.
    System.out.println("Buildtime: " + new Date(BUILDTIME));

  }
}
