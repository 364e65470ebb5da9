package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * provides a concise and easy to read interface to copy elements between DicomObjects.
 */
public class DicomObjectCopier {

  public DicomObject mSource;
  public DicomObject mDestination;

  public DicomObjectCopier(DicomObject source, DicomObject destination) {
    this.mSource = source;
    this.mDestination = destination;
  }

  /**
   * Copies an element (tag) from the source object to the destination object, including all of
   * its values.
   * @param sourceTag the tag in the source to copy
   * @param destinationTag the tag to which the result is copied in the destination
   * @throws DicomException if an error occurs.
   */
  public void copyElement(int sourceTag, int destinationTag) throws DicomException {
    // Value 0 is set first, then indices 1..size-1. A tag whose size is 0 or less still gets the
    // single get() result.
    mDestination.set(destinationTag, mSource.get(sourceTag));
    int size = mSource.getSize(sourceTag);
    if (size > 1)
      for (int i = 1; i < size; i++)
        mDestination.set(destinationTag, mSource.get(sourceTag, i), i);
  }

  /**
   * Copies a tag to the same tag in the destination.
   */
  public void copyElement(int tag) throws DicomException {
    copyElement(tag, tag);
  }

  /**
   * performs a shallow-copy of the DicomObject.
   */
  public static DicomObject copy(DicomObject object) {
    // A null input gives null rather than an empty object.
    if (object == null) {
      return null;
    }
    DicomObject result = new DicomObject();
    // Group contents are added by reference rather than duplicated, so changes to nested values
    // are seen through both objects.
    result.addGroups(object);
    return result;
  }
}
