/*
 * Contract for starting, cancelling and disposing asynchronous scanned-document downloads that
 * report results through a callback.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;

public interface ScannedDocumentDownloadManager {

    void startDownloadingDocument(ScannedFileInfo file,
            ScannedDocumentDownloadManagerCallback callback);

    void cancelAllTasks();

    void dispose();

}
