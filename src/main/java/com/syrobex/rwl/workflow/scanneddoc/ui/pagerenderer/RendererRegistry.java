/*
 * Picks the renderer to use for a given page model.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;

public interface RendererRegistry {
    PageViewerRenderer getRenderer(ScannedDocumentPageModel model);
}
