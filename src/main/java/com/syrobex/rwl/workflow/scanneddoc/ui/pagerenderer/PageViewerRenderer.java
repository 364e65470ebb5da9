/*
 * Contract for rendering a page model into a component, stopping rendering still in progress, and
 * choosing wheel scrolling.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;

import javax.swing.JComponent;

public interface PageViewerRenderer {

    JComponent render(ScannedDocumentPageModel model);

    void stopCurrentRendering();

    PageScrollingBehavior getScrollingBehavior();

}
