package com.garberex.dicom;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Enumeration;

/**
 * Class that implements the dump function which generates a hierarchical
 * description of a dicom object.
 */
public class DumpUtils {

  /**
   * Maximum column size of the description column
   */
  private int maxdescription;

  /**
   * Maximum column size of the value column
   */
  private int maxvalue;

  /**
   * The number of spaces per indent level
   */
  private int indentsize;

  /**
   * If true the complete file dump is generated, containing the meta
   * information and the DICOM object. If false, only the DICOM object
   * is generated.
   */
  private boolean metainfo;

  /**
   * Set by each public dump call and used by every line-writing helper, so it must be assigned
   * before any helper runs. It is created with autoflush, so each println is flushed.
   */
  private PrintWriter printWriter;


  /**
   * Create a dump util
   * @param maxdescription Maximum column size of the description column
   * @param maxvalue Maximum column size of the value column
   * @param indentsize The number of spaces per indent level
   * @param metainfo  If true the complete file dump is generated, containing the meta
   * information and the DICOM object. If false, only the DICOM object
   * is generated
   */
  public DumpUtils(int maxdescription, int maxvalue, int indentsize, boolean metainfo) {
    this.maxdescription = maxdescription;
    this.maxvalue = maxvalue;
    this.metainfo = metainfo;
    this.indentsize = indentsize;
  }


  /**
   * Formats a single value according to the VR code of its element.
   * Returns null for a null value or an unknown VR code.
   */
  private static String objectToDescription(Object obj, int vr) {

    // Every VR code handled below leaves a non-null str. Any other code returns null, and the
    // caller then adds nothing for that value.
    String str = "";
    if (obj == null) {
      return null;
    }
    switch (vr) {
      case 0:
        str = new String((byte[]) obj);
        break;
      case 1:
      case 19:
        str = ((Long) obj).toString();
        break;
      case 2:
      case 4:
      case 9:
      case 12:
      case 17:
      case 28:
        str = ((String) obj).trim();
        break;
      case 3:
      case 15:
      case 21:
        str = ((Integer) obj).toString();
        break;
      case 5:
        int attr = ((Integer) obj).intValue();
        // Example: 0x00100020 splits into group 0x0010 and element 0x0020 and prints
        // "(0010,0020)".
        int group = attr >> 16;
        int element = attr & 0xffff;
        str = "(" + toHexString(group, 4) + "," + toHexString(element, 4) + ")";
        break;
      case 6:
      case 7:
      case 14:
        str = new String(((ByteBuffer) obj).array());
        break;
      case 8:
      case 22:
      case 24:
        str = "";
        // At most 12 bytes are shown, each as two hex digits separated by backslashes; {1, 2, -1}
        // gives "01\02\ff".
        int len = ((byte[]) obj).length;
        if (len > 12) {
          len = 12;
        }
        for (int i = 0; i < len; i++) {
          if (i != len - 1) {
            str += toHexString(((byte[]) obj)[i], 2) + "\\";
          } else {
            str += toHexString(((byte[]) obj)[i], 2);
          }
        }
        if (len == 12) {
          str += "...";
        }
        break;
      case 11:
        // A single date and a date range share code 11. Anything that is not a DDate is cast to
        // DDateRange.
        if (obj instanceof DDate) {
          str = ((DDate) obj).toDICOMString();
        } else {
          str = ((DDateRange) obj).toDICOMString();
        }
        break;
      case 13:
      case 18:
      case 27:
        str = new String(((ByteBuffer) obj).array());
        break;
      case 16:
      case 26:
        str = obj.toString();
        break;
      case 20:
        str = ((Double) obj).toString();
        break;
      case 23:
        str = ((Short) obj).toString();
        break;
      case 29:
        str = "";
        // At most two floats are shown, separated by ";", with ";..." added when there are more;
        // {1.0f, 2.5f, 3.0f} gives "1.0;2.5;...".
        len = ((float[]) obj).length;

        if (len > 2) {
          len = 2;
        }
        for (int i = 0; i < len; i++) {
          if (i != len - 1) {
            str += ((float[]) obj)[i] + ";";
          } else {
            str += ((float[]) obj)[i];
          }
        }
        if ( ((float[]) obj).length > 2) {
          str += ";...";
        }

        break;
      default:
        return null;
    }

    // a control character other than NUL makes the value unprintable
    boolean cantprint = false;

    for (int i = 0; i < str.length(); i++) {
      if ( (' ' > str.charAt(i)) && (str.charAt(i) <= '~') &&
          (str.charAt(i) != 0)) {
        cantprint = true;
        // Moving i past the end stops the scan at the first such character.
        i = str.length();
      }
    }
    if (cantprint) {
      return "Not printable";
    }
    return str;
  }

  /**
   * Pad the string at the end with spaces to populate it with fixed
   * number of characters
   * @param msg The message to be padded
   * @param newlength The length of the resultant string
   * @return Fixed length String
   */
  private static String pad(String msg, int newlength) {
    // Longer strings are truncated rather than kept, so the result is always exactly newlength
    // characters.
    if (msg.length() > newlength) {
      return msg.substring(0, newlength);
    } else {
      int pad = newlength - msg.length();
      String newstring = msg;
      for (int i = 0; i < pad; i++) {
        newstring += " ";
      }
      return newstring;
    }
  }

  /**
   * Cut string in a way that adds the "..." at a length of maxlength-3.
   * Strings shorter than 4 characters are replaced by "..." only.
   * @param str input
   * @param maxlength the desired length
   * @return the cut String
   */
  private static String cut(String str, int maxlength) {
    // maxlength must be at least 3, or substring gets a negative end; appendVRinfo keeps its width
    // at 3 or more. Example: cut("abcdefgh", 6) gives "abc...".
    if (str.length() < 4) {
      return "...";
    }
    return str.substring(0, maxlength - 3) + "...";
  }

  /**
   * Makes msg exactly maxlength wide. Longer text is cut with a trailing "...", and shorter text
   * is padded with spaces.
   */
  private static String fix(String msg, int maxlength) {
    if (msg.length() > maxlength) {
      return cut(msg, maxlength);
    } else {
      StringBuffer newstring = new StringBuffer(msg);
      int pad = maxlength - msg.length();
      for (int i = 0; i < pad; i++) {
        newstring.append(" ");
      }
      return newstring.toString();
    }
  }

  /**
   * Returns a Hex string with leading zeros in the form WXYZ
   * @param i The integer to be converted
   * @param length The length of the resultant string
   * @return string as HEX with leading zeros
   */
  public static String toHexString(int i, int length) {
    String zero = "";
    String newstring = Integer.toHexString(i);
    // Longer hex strings keep their trailing digits, so 0x12345 with length 4 gives "2345". Shorter
    // ones are zero-filled, so 0x1a gives "001a".
    if (length < newstring.length()) {
      newstring = newstring.substring(newstring.length() - length);
    }
    for (int j = 0; j < length - newstring.length(); j++) {
      zero += "0";
    }
    return zero + newstring;
  }

  /**
   * Returns a description string containing group and element
   * of a dicom tag as well as its name.
   * @param gr The group number
   * @param element The element number
   * @return string containing group, element and name of a dicom tag
   */
  public static String tagDescriptionString(int gr, int element) {
    StringBuffer returnCode = new StringBuffer();
    returnCode.append("(");
    returnCode.append(toHexString(gr, 4));
    returnCode.append(",");
    returnCode.append(toHexString(element, 4));
    returnCode.append(") ");
    returnCode.append(DDict.getDescription(DDict.lookupDDict(gr, element)));
    return returnCode.toString();
  }

  /**
   * Dumps the DICOM object, preceded by its file meta information if
   * enabled, into an OutputStream in ASCII form.
   * @param dicomObject The DICOM object
   * @param out The OutputStream to receive the data
   * @throws IOException  Error in Stream
   */
  public void dump(DicomObject dicomObject, OutputStream out) throws
      IOException {

    printWriter = new PrintWriter(out, true);

    // When enabled and present, the file meta information is written first, at depth 0, ahead of
    // the data set.
    if (metainfo) {
      DicomObject metaobject = dicomObject.getFileMetaInformation();
      if (metaobject != null) {
        dump(metaobject, out, 0);
      }
    }
    dump(dicomObject, out, 0);
    printWriter.flush();
  }

  /**
   * Private interface for dump to handle depth
   */
  private void dump(DicomObject dicomObject, OutputStream out, int depth) throws IOException {

    DataOutputStream dataout = new DataOutputStream(out);
    // Because addlengths is false, elements come sorted by group and element, with no group length
    // elements.
    Enumeration dd = dicomObject.enumerateVRs(false, 8193, true);

    while (dd.hasMoreElements()) {
      DicomElement ddobj = (DicomElement) dd.nextElement();

      // Elements with VR code 10 print as a header line, then "[", then their items one level
      // deeper, then "]".
      boolean sequence = (ddobj.vrCode == 10);

      if (sequence) {
        dumpSeqStart(ddobj, depth);
        for (int i = 0; i < ddobj.val.size(); i++) {
          DicomObject dobj = (DicomObject) ddobj.val.elementAt(i);
          // A null item prints nothing but still gets a separator, so there is always one "\" line
          // fewer than items.
          if (dobj != null) {
            dump(dobj, out, depth + 1);
          }
          if (i != ddobj.val.size() - 1) {
            dumpItemSepLine(depth + 1);
          }
        }
        dumpSeqEnd(depth);

      } else {
        dumpNormalTag(ddobj, depth);
      }
    }
  }

  private void dumpItemSepLine(int depth) {
    StringBuffer returnCode = new StringBuffer("");
    indent(returnCode, depth);
    returnCode.append("\\");
    printWriter.println(returnCode.toString());

  }

  private void dumpSeqStart(DicomElement ddobj, int depth) {
    StringBuffer returnCode = new StringBuffer("");
    indent(returnCode, depth);
    appendVRinfo(returnCode, ddobj, depth);
    printWriter.println(returnCode.toString());
    returnCode = new StringBuffer("");
    indent(returnCode, depth);
    returnCode.append("[");
    printWriter.println(returnCode.toString());

  }

  private void dumpSeqEnd(int depth) {
    StringBuffer returnCode = new StringBuffer("");
    indent(returnCode, depth);
    returnCode.append("]");
    printWriter.println(returnCode.toString());
  }

  private void dumpNormalTag(DicomElement ddobj, int depth) throws
      IOException {

    StringBuffer returnCode = new StringBuffer("");
    indent(returnCode, depth);
    appendVRinfo(returnCode, ddobj, depth);
    returnCode.append("[");

    StringBuffer message = new StringBuffer("");

    Object value = null;
    for (int i = 0; i < ddobj.val.size(); i++) {
      // A value that formats to null adds no text, but its backslash separator is still written,
      // so value positions stay visible.
      String str =objectToDescription(ddobj.val.elementAt(i), ddobj.vrCode);
      if (str != null) {
        message.append(str);
      }
      if (i != ddobj.val.size() - 1) {
        message.append("\\");
      }

    }

    if (message != null) {
      // Only the joined value text is limited; with maxvalue 10, a 15-character text becomes 7
      // characters plus "...".
      if (message.length() > maxvalue) {
        returnCode.append(cut(message.toString(), maxvalue));
      } else {
        returnCode.append(message);
      }
    }

    returnCode.append("]");
    printWriter.println(returnCode.toString());

  }

  private void indent(StringBuffer str, int depth) {
    for (int i = 0; i < depth * indentsize; i++) {
      str.append(" ");
    }
  }

  private void appendVRinfo(StringBuffer returnCode, DicomElement ddobj,
                            int depth) {

    returnCode.append("(");
    returnCode.append(toHexString(ddobj.group, 4));
    returnCode.append(",");
    returnCode.append(toHexString(ddobj.element, 4));
    returnCode.append(")");
    returnCode.append(" ");

    String description = DDict.getDescription(DDict.lookupDDict(ddobj.group,
                                                                ddobj.element));
    // In DICOM, odd group numbers carry private tags, so an unknown tag in an odd group is
    // labelled as proprietary instead.
    if ((description.equals("Undefined") && ddobj.group % 2 == 1)) {
      description = "Proprietary Tag";
    }
    // The description column narrows with the indent so later columns line up at every depth. It
    // never goes below 3, so cut stays valid; maxdescription 40, indentsize 2 and depth 3 give 34.
    returnCode.append(fix(description,
                          Math.max(maxdescription-indentsize* depth, 3)));
    returnCode.append(" ");

    // Fixed-width columns follow: VR name 5, then "# ", value length 10, and value count 8.
    returnCode.append(pad(DDict.getTypeName(ddobj.vrCode), 5));
    returnCode.append(" ");

    returnCode.append("# ");
    returnCode.append(pad(Integer.toString(ddobj.valueLength), 10));
    returnCode.append(" ");
    returnCode.append(pad(Integer.toString(ddobj.val.size()), 8));
    returnCode.append(" ");
  }

}
