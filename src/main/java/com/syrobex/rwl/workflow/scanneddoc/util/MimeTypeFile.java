/*
 * Holds a file together with a MIME type string; neither value is checked, so either getter may
 * return null.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import java.io.File;

public class MimeTypeFile {

   private final File mFile;
   private final String mMimeType;

   public MimeTypeFile(File file, String mimeType) {
      mFile = file;
      mMimeType = mimeType;
   }

   public File getFile() {
      return mFile;
   }

   public String getMimeType() {
      return mMimeType;
   }

}
