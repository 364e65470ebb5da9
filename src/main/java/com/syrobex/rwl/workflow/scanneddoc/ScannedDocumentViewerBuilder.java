/*
 * Factory for the components the scanned document system shows: a full viewer for an order and its
 * candidate priors, or a plain information or error message.
 */
package com.syrobex.rwl.workflow.scanneddoc;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.workflow.scanneddoc.ui.ScannedDocViewer;

import java.util.Set;

public interface ScannedDocumentViewerBuilder {

    ScannedDocViewer buildScannedDocumentViewer(WorklistOrder currentOrder, Set potentialPriors);

    ScannedDocViewer buildInformationMessage(String string);

    ScannedDocViewer buildErrorMessage(String i18nErrorMessage);
}
