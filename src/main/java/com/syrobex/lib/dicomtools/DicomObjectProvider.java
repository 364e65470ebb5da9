/*
 * Looks up the DICOM object for a study UID; null means none.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomObject;

public interface DicomObjectProvider {

  public DicomObject getDicomObjectByUid(String studyUid);
}
