/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): a data set, with the
 * members that the project's callers and this replacement use. Strings are read as ISO 8859-1.
 */
package org.dcm4che2.data;

import java.util.Iterator;

public interface DicomObject extends Iterable<DicomElement> {

    DicomElement get(int tag);

    /** The first value of a string attribute, null when it is missing. */
    String getString(int tag);

    /** The first value of a binary or numeric-string integer attribute, 0 when it is missing. */
    int getInt(int tag);

    int[] getInts(int tag);

    double[] getDoubles(int tag);

    /** The first item of a sequence, null when there is none. */
    DicomObject getNestedDicomObject(int tag);

    DicomElement putBytes(int tag, VR vr, byte[] val);

    DicomElement putBytes(int tag, VR vr, byte[] val, boolean bigEndian);

    DicomElement putString(int tag, VR vr, String val);

    DicomElement putInt(int tag, VR vr, int val);

    /** Adds an element, replacing one with the same tag. */
    DicomElement add(DicomElement element);

    /** Adds an empty sequence or encapsulated data element. */
    DicomElement putSequence(int tag, VR vr);

    Iterator<DicomElement> fileMetaInfoIterator();

    /** Puts the file meta information for an instance stored in the given transfer syntax. */
    void initFileMetaInformation(String cuid, String iuid, String tsuid);
}
