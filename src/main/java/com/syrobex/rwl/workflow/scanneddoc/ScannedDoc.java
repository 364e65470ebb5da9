/*
 * Immutable holder for one scanned document: at least one image file, its ScannedFileInfo and a
 * FormatCompatibility tag. Both constructors lead into the list form, which rejects null arguments
 * and an empty list. It keeps its own copy of the list, so later changes to the caller's list do
 * not show through.
 */
package com.syrobex.rwl.workflow.scanneddoc;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.rwl.workflow.scanneddoc.util.ImageFile;

import java.util.List;

public class ScannedDoc {

   private final List mImageFiles;
   private final ScannedFileInfo mScannedFileInfo;
   private final FormatCompatibility mFormatCompatibility;

   public ScannedDoc(ImageFile imageFile, ScannedFileInfo scannedFileInfo, FormatCompatibility formatCompatibility) {
      // Wraps the single image in a list; a null image is then rejected by ImmutableList.copyOf.
      this(Lists.newArrayList(imageFile), scannedFileInfo, formatCompatibility);
   }

   public ScannedDoc(List imageFiles, ScannedFileInfo scannedFileInfo, FormatCompatibility formatCompatibility) {
      mFormatCompatibility = Preconditions.checkNotNull(formatCompatibility);
      mImageFiles = ImmutableList.copyOf(Preconditions.checkNotNull(imageFiles));
      Preconditions.checkArgument(!imageFiles.isEmpty());
      mScannedFileInfo = Preconditions.checkNotNull(scannedFileInfo);
   }

   public FormatCompatibility getFormatCompatibility() {
      return mFormatCompatibility;
   }

   public List getImageFiles() {
      return mImageFiles;
   }

   public ScannedFileInfo getScannedFileInfo() {
      return mScannedFileInfo;
   }

   @Override
   public String toString() {
      return mScannedFileInfo.toString();
   }

   public enum FormatCompatibility {
      IMAGE,
      FORMAT_NOT_SUPPORTED,
      NO_FILE,
   }
}
