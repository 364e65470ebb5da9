/*
 * Contract for a viewer that shows, clears and disposes document displays per document type, with
 * ShowType choosing whether showing forces the window visible.
 */
package com.syrobex.rwl.documentviewer;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.workflow.scanneddoc.ui.RenderedComponent;

public interface WorklistDocumentViewer {
    void show(UniversalWorkflowItemId id, DocumentType scannedDoc, RenderedComponent component, ShowType showType);

    void clear(DocumentType scannedDoc);

    void dispose();

    enum DocumentType {
        SCANNED_DOC
    }

    enum ShowType {
        ALWAYS_SHOW, FOLLOW_PREFERENCE, FOLLOW_CURRENT_STATE
    }
}
