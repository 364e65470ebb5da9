package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * Can be registered with the {@link DicomObjectFilter} to modify the contents of a
 * {@link DicomObject}.
 * 
 * 
 */
public interface DicomObjectUpdater {

  /**
   * This method will gets called to perform the actual modifications on the {@link DicomObject}.
   * It is up to the implementing class itself to update all necessary tags on the
   * {@link DicomObject} to maintain Dicom standards.
   * 
   * @param dicomObject
   *          - the {@link DicomObject} to update.
   */
  public void update(DicomObject dicomObject) throws DicomException;
}
