/*
 * Pairs a downloaded local file with the MIME type the service reported; both are required to be
 * non-null, so toString renders as "path [mimeType: type]" without null checks.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import com.google.common.base.Preconditions;

import java.io.File;

public class RawFile {

   private final File mFile;
   private final String mMimeType;

   public RawFile(File file, String mimeType) {
      mFile = Preconditions.checkNotNull(file);
      mMimeType = Preconditions.checkNotNull(mimeType);
   }

   public File getFile() {
      return mFile;
   }

   public String getMimeType() {
      return mMimeType;
   }

   @Override
   public String toString() {
      return mFile + " [mimeType: " + mMimeType + "]";
   }

}
