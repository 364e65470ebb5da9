/*
 * Receives the outcome of a scanned document query: its result, or the exception that stopped it.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.syrobex.scanneddocservice.lib.ScannedDocumentQueryResult;

public interface ScannedDocumentSearcherListener {

    void handleScannedDocQueryResult(ScannedDocumentQueryResult result);

    void handleException(Exception e);

}
