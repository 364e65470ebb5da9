package com.syrobex.rwl.workflow.scanneddoc.util;

import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;

public interface OpenDocumentTask {

   /**
    * Opens the scanned document depicted by the metadata param. Downloads the document if needed,
    * and then displays it.
    *
    * @param uiManager  the uiManager to display progression dialog and errors.
    */
   void openDocument(ScannedFileInfo scannedFileInfo, UserPromptInterface uiManager);

}
