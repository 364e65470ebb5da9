/*
 * Opens a scanned document by downloading it into the temporary storage folder and passing the
 * local file to a launcher, all inside a progress dialog. openDocument builds the dialog, gives it
 * a callable that downloads and then launches, and shows it. It then reads the dialog's recorded
 * throwable or cancelled state to either report an error to the user or log the cancellation. The
 * launcher can be injected so tests can replace the system default.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import StringUtilities.StringCheck;

import com.google.common.annotations.VisibleForTesting;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService1;

import java.io.File;
import java.util.concurrent.Callable;

public class OpenDocumentTaskImpl implements OpenDocumentTask {

   private final ScannedDocumentService1 mScannedDocumentService1;
   private final File mTempStorage;
   private final OpenDocumentTaskImplFileLauncher mFileLauncher;

   public OpenDocumentTaskImpl(ScannedDocumentService1 scannedDocumentService1, File tempStorage) {
      this(scannedDocumentService1, tempStorage, OpenDocumentTaskImplDefaultSystemFileLauncher.INSTANCE);
   }

   @VisibleForTesting
   public OpenDocumentTaskImpl(
         ScannedDocumentService1 scannedDocumentService1,
         File tempStorage,
         OpenDocumentTaskImplFileLauncher fileLauncher) {
      mScannedDocumentService1 = scannedDocumentService1;
      mTempStorage = tempStorage;
      mFileLauncher = fileLauncher;
   }

   @Override
   public void openDocument(final ScannedFileInfo scannedFileInfo, UserPromptInterface upi) {

      ProgressDialogInterface pdi = createProgressDialog(scannedFileInfo.getFileName(), upi);
      pdi.setIndeterminateProgress(true);
      pdi.setCallable(createOpenTask(scannedFileInfo));
      pdi.show();

      // The throwable is checked before cancellation, so a failure always produces the error
      // dialog, even if the dialog also reports that it was cancelled.
      if (pdi.getThrowable() != null) {
         handleErrorOpeningDocument(scannedFileInfo, pdi.getThrowable(), upi);
      } else if (pdi.isCancelled()) {
         DebugUtilities.printTrace("ScannedDoc: user cancelled the open document dialog.");
      }
   }

   private static ProgressDialogInterface createProgressDialog(
         String documentDescription,
         UserPromptInterface upi) {
      String title = "Please wait...";
      // With a description "scan.pdf" the message reads "Opening file  [scan.pdf] ", with two
      // spaces before the bracket because the base text already ends in a space; a blank
      // description leaves just "Opening file ".
      String message = "Opening file ";
      if (!StringCheck.isStringBlank(documentDescription)) {
         message += " [" + documentDescription + "] ";
      }
      return upi.buildProgressDialog(title, message, 250, true);
   }

   /**
    * The download runs before the launch within the same call, and any exception from either step
    * propagates out of call for the dialog to handle.
    */
   private Callable createOpenTask(final ScannedFileInfo scannedFileInfo) {
      return new Callable() {
         @Override
         public Void call()
               throws Exception {
            RawFile rawFile = downloadRawFile(scannedFileInfo);
            openLocalFile(rawFile);
            return null;
         }
      };
   }

   private RawFile downloadRawFile(ScannedFileInfo scannedFileInfo)
         throws Exception {
      DebugUtilities.printTrace("ScannedDoc: downloading raw document " + scannedFileInfo);
      Callable<RawFile> downloadTask = ScannedDocUtils.createDownloadRawDocumentCallable(
            scannedFileInfo,
            mScannedDocumentService1,
            mTempStorage);
      // The download callable runs directly on the current thread inside the outer callable
      // instead of being scheduled on its own.
      return downloadTask.call();
   }

   private void openLocalFile(RawFile rawFile)
         throws Exception {
      DebugUtilities.printTrace("ScannedDoc: Opening raw document: " + rawFile);
      mFileLauncher.launch(rawFile.getFile());
      DebugUtilities.printTrace("ScannedDoc: Raw document opened successfully: " + rawFile);
   }

   private static void handleErrorOpeningDocument(
         ScannedFileInfo scannedFileInfo,
         Throwable t,
         UserPromptInterface upi) {
      DebugUtilities.printException("ScannedDoc: Error opening raw document: " + scannedFileInfo, t);
      // The user sees only the file name, while the full file info and the stack trace go to the
      // debug log.
      upi.showErrorDialog("Error opening document", "Failed to open scanned document: " + scannedFileInfo.getFileName());
   }

}
