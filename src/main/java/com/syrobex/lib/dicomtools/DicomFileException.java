package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;

/**
 * Thrown when the pixel data of a {@link DicomFile} can't be laid out from its header.
 */
public class DicomFileException extends DicomException {

  public DicomFileException(String message, Throwable cause) {
    super(message);
    initCause(cause);
  }
}
