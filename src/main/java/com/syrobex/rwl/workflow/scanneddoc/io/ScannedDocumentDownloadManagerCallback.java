/*
 * Receives the outcome of one file download: success or error with the document, a final call, or
 * cancellation.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;

public interface ScannedDocumentDownloadManagerCallback {

    void downloadSuccessful(ScannedDoc doc);

    void errorOccured(ScannedDoc doc);

    void handleFinally();

    void handleCancelled();
}
