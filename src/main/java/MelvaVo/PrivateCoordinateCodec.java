/*
 * Reads and writes an x, y, z coordinate as three consecutive double values of a private DICOM
 * element, delegating each value to PrivateElement. The element-number methods build the element
 * and start at position 0; the At variants take an existing element and a starting position, so a
 * coordinate can sit at any offset. A read returns null when any component equals
 * Double.MAX_VALUE, and writes store only x, y and z.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.dicomtools.PrivateElementEntry;
import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * A utility class for reading and writing Coordinate4D objects.
 * <b>Note:</b>There is currently no logic to deal with the possible
 * fourth coodinate.
 */
public class PrivateCoordinateCodec {

  public static Coordinate4D readCoordinate(DicomObject dicomObject, PrivateElementEntry privateEntry,
                                            int elementNumber) throws DicomException

  {
    // Reads positions 0, 1 and 2, matching where writeCoordinate stores x, y and z.
    return readCoordinateAt(dicomObject, privateEntry, new PrivateElement(elementNumber, 3), 0);
  }

  public static Coordinate4D readCoordinateAt(DicomObject dicomObject, PrivateElementEntry privateEntry,
                                              PrivateElement privateElement, int index)

      throws DicomException {
    double x = privateElement.getPrivateDouble(dicomObject, privateEntry, index);
    double y = privateElement.getPrivateDouble(dicomObject, privateEntry, index + 1);
    double z = privateElement.getPrivateDouble(dicomObject, privateEntry, index + 2);

    // If any one component is Double.MAX_VALUE, the whole coordinate is dropped and null is
    // returned, never a partial coordinate.
    if (x != Double.MAX_VALUE && y != Double.MAX_VALUE && z != Double.MAX_VALUE) {
      return new Coordinate4D(x, y, z);
    }
    return null;
  }

  //write the coordinate by writing each component separately
  public static void writeCoordinate(DicomObject dicomObject, PrivateElementEntry privateEntry,
                                     Coordinate4D c, int elementNumber)
      throws DicomException {
    // Mirrors readCoordinate: same element construction and start position 0, so a written
    // coordinate reads back from the same element number.
    writeCoordinateAt(dicomObject, privateEntry, c, new PrivateElement(elementNumber, 3), 0);
  }

  //write the coordinate by writing each component separately
  public static void writeCoordinateAt(DicomObject dicomObject, PrivateElementEntry privateEntry,
                                       Coordinate4D c, PrivateElement privateElement, int index)
      throws DicomException {
    // The setter takes the value before the position, the reverse of the getter's argument order;
    // components go to index, index+1 and index+2, and a null coordinate fails on getX.
    privateElement.setPrivateDouble(dicomObject, privateEntry, c.getX(), index);
    privateElement.setPrivateDouble(dicomObject, privateEntry, c.getY(), index + 1);
    privateElement.setPrivateDouble(dicomObject, privateEntry, c.getZ(), index + 2);
  }
}
