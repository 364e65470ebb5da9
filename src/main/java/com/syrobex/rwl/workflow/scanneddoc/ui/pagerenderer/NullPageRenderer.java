/*
 * Renders every page as an empty panel, has no background work to stop, and scrolls by whole
 * pages; it suits any case where a renderer is needed but nothing should show.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NullPageRenderer implements PageViewerRenderer {

    @Override
    public JComponent render(ScannedDocumentPageModel model) {
        return new JPanel();
    }

    @Override
    public void stopCurrentRendering() {
    }

    @Override
    public PageScrollingBehavior getScrollingBehavior() {
        return PageScrollingBehavior.FULL_PAGE_SCROLLING;
    }

}
