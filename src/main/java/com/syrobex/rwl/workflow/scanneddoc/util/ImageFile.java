/*
 * Pairs a local file with its image dimensions so callers get both together; the constructor
 * rejects null for either value with a NullPointerException, so neither getter can return null.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.util.ImageSize;

import java.io.File;

public class ImageFile {

   private final File mFile;
   private final ImageSize mImageSize;

   public ImageFile(File file, ImageSize imageSize) {
      mFile = Preconditions.checkNotNull(file);
      mImageSize = Preconditions.checkNotNull(imageSize);
   }

   public File getFile() {
      return mFile;
   }

   public ImageSize getImageSize() {
      return mImageSize;
   }

   @Override
   public String toString() {
      return mFile.toString() + " " + mImageSize.toString();
   }

}
