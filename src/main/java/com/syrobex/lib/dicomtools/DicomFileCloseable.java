package com.syrobex.lib.dicomtools;

import java.io.IOException;

/**
 * To indicate that a {@link com.garberex.dicom.DicomObject} is file backed and must be closed.
 */

public interface DicomFileCloseable {

  /**
   * Releases the file backing the DicomObject.
   */
  public void close() throws IOException;

}
