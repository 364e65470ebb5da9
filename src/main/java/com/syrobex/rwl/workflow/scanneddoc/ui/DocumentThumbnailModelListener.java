/*
 * Told when a page thumbnail is added to a document, or when a pipeline changes.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

public interface DocumentThumbnailModelListener {

    void pageAdded(PageThumbnailModel addedModel);

    void pipelineChanged();

}
