package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.TagReadEvent;
import com.garberex.dicom.TagReadListener;
import com.syrobex.tools.lib.datastore.DataCreator;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a zip entry stream into a DicomObject for the data store.
 */
public class DicomObjectDataCreator implements DataCreator {

  @Override
  public Object create(Object source) throws IOException {
    // The source must be an InputStream; any other type throws ClassCastException.
    return create((InputStream) source);
  }

  /**
   * Create a DicomObject instance that represents the data from an InputStream.
   * 
   * @param inputStream
   *          {@link InputStream} instance that contains Dicom image data.
   * @return A {@link com.garberex.dicom.DicomObject} instance.
   * @throws IOException
   *           if the data cannot be read as a DicomObject.
   */
  public DicomObject create(InputStream inputStream) throws IOException {
    try {
      DicomReader reader = new DicomReader();

      /*
       * We do not want to read all DICOM data. The pixel data is skipped unless the transfer
       * syntax is one of the two accepted below.
       */
      reader.addTagReadListener(new TagReadListener() {
        public void afterHeader(TagReadEvent tagReadEvent) {
          int transferSyntax = JdtUtil.getTransferSyntax(tagReadEvent.getDicomObject());
          // Only these two transfer syntaxes keep pixel data. For every other one, the read status
          // is changed so the remaining data is not read.
          if (transferSyntax != 8193 && transferSyntax != 8194) {
            tagReadEvent.setDataReadStatus(2);
          }
        }
      }, 699);

      return reader.read(inputStream, true);
    } catch (DicomException exception) {
      // DicomException is wrapped so that callers handle a single IOException type.
      throw new IOException("Cannot create a DicomObject.", exception);
    }
  }
}
