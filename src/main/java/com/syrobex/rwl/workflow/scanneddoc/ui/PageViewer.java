/*
 * Shows the current page of a scanned document in a Swing panel and rebuilds that view whenever
 * its PageViewerModel reports a change. Pipeline changes redraw the current page. Page selections
 * first tell the controller the page's format and then redraw. Structure changes refresh only the
 * navigation bar. Each redraw stops the old renderer, moves the mouse-wheel listener from the old
 * component to the new one, asks the registry for a renderer suited to the page, and places the
 * result above the navigation bar.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer.NullPageRenderer;
import com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer.PageScrollingBehavior;
import com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer.PageViewerRenderer;
import com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer.RendererRegistry;
import com.syrobex.rwl.workflow.scanneddoc.util.OpenDocumentTask;

import java.awt.BorderLayout;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PageViewer {

    private final PageViewerModel mPageViewerModel;
    private final ScannedDocController mController;
    private final JComponent mRenderingPanel;
    private final RendererRegistry mRendererRegistry;
    private final PageViewerNavigationPanel mNavigationPanel;
    /**
     * Listener attached to mRenderedComponent; it is kept so it can be removed before that
     * component is replaced.
     */
    private MouseWheelListener mMouseWheelListener;
    private PageViewerRenderer mCurrentRenderer;
    /**
     * Null until the first displayPage call, so both scrolling helpers return early on that first
     * pass.
     */
    private JComponent mRenderedComponent;

    public PageViewer(PageViewerModel pageViewerModel, ScannedDocController controller, OpenDocumentTask openDocumentTask,
            PageViewerNavigationModel pageViewerNavigationModel, UserPromptInterface userPromptInterface,
            RendererRegistry rendererRegistry) {
        mPageViewerModel = pageViewerModel;
        mController = controller;
        mRendererRegistry = rendererRegistry;
        mRenderingPanel = new JPanel();
        mRenderingPanel.setLayout(new BorderLayout());

        mNavigationPanel = new PageViewerNavigationPanel(pageViewerNavigationModel, mController, openDocumentTask,
                userPromptInterface);

        // PageViewerModel.setListener throws IllegalStateException if a listener is already set,
        // so each model can back only one viewer.
        mPageViewerModel.setListener(createPageViewerModelListener());
        // Starting with a NullPageRenderer lets the first displayPage call stopCurrentRendering
        // without a null check.
        mCurrentRenderer = new NullPageRenderer();
    }

    public JComponent getComponent() {
        return mRenderingPanel;
    }

    private void displayPage(ScannedDocumentPageModel page) {

        // The old renderer must be stopped while mCurrentRenderer still refers to it, because it
        // is replaced two lines later.
        mCurrentRenderer.stopCurrentRendering();
        // Detaches the listener from the outgoing component before mRenderedComponent is
        // overwritten, since afterwards it could no longer be reached.
        disablePageScrolling();

        mCurrentRenderer = mRendererRegistry.getRenderer(page);
        mRenderedComponent = mCurrentRenderer.render(page);

        // A new listener is built from each renderer's own scrolling behavior, so wheel handling
        // can differ between renderers.
        enablePageScrolling(mCurrentRenderer.getScrollingBehavior());
        updatePageNavigationPanel(page);

        // Every redraw empties the panel and re-adds the new page component plus the same
        // navigation panel instance, then revalidates so the layout picks up the new children.
        mRenderingPanel.removeAll();
        mRenderingPanel.add(mRenderedComponent, BorderLayout.CENTER);
        mRenderingPanel.add(mNavigationPanel.getComponent(), BorderLayout.SOUTH);
        mRenderingPanel.revalidate();

    }

    private void updatePageNavigationPanel(ScannedDocumentPageModel page) {

        // For a 3-page document showing page 3, the label reads "Page 3 of 3", left stays enabled
        // and right is disabled; with one page both arrows are hidden but the label remains.
        int pageCount = mPageViewerModel.getCurrentDocument().getPageCount();

        // The whole bar, including the open-document button, is shown only for IMAGE format pages.
        mNavigationPanel.getComponent().setVisible(isNavigatableFormat(page.getFormatCompatibility()));

        mNavigationPanel.setNavigationButtonsVisible(pageCount > 1);

        mNavigationPanel.setPageCountLabel("Page " + getPageNumber(page) + " of " + pageCount);

        mNavigationPanel.setPageLeftActionEnabled(!page.getPageId().isFirst());
        // The left arrow is judged by the page id's isFirst, while the right arrow compares the
        // 1-based page number with the count.
        mNavigationPanel.setPageRightActionEnabled(getPageNumber(page) != pageCount);
    }

    private static boolean isNavigatableFormat(ScannedDoc.FormatCompatibility formatCompatibility) {
        return formatCompatibility == ScannedDoc.FormatCompatibility.IMAGE;
    }

    private int getPageNumber(ScannedDocumentPageModel page) {
        return mPageViewerModel.getCurrentDocument().getPageNumber(page.getPageId());
    }

    private void disablePageScrolling() {
        if (mRenderedComponent == null) {
            return;
        }

        mRenderedComponent.removeMouseWheelListener(mMouseWheelListener);
    }

    private void enablePageScrolling(PageScrollingBehavior pageScrollingBehavior) {
        if (mRenderedComponent == null) {
            return;
        }

        mMouseWheelListener = pageScrollingBehavior.createMouseWheelListener(mController);
        mRenderedComponent.addMouseWheelListener(mMouseWheelListener);
    }

    private void handlePipelineChanged() {
        displayPage(mPageViewerModel.getCurrentPage());
    }

    /**
     * The controller is told the format before rendering, so it can react to a format switch
     * before the new component appears.
     */
    private void handlePageSelected(ScannedDocumentPageModel page) {
        mController.handleDocumentFormatChanged(page.getFormatCompatibility());
        displayPage(page);
    }

    private PageViewerModel.PageViewerModelListener createPageViewerModelListener() {
        return new PageViewerModel.PageViewerModelListener() {

            @Override
            public void pipelineChanged() {
                handlePipelineChanged();
            }

            @Override
            public void pageSelected(ScannedDocumentPageModel page) {
                handlePageSelected(page);
            }

            @Override
            public void currentDocumentStructureChanged() {
                // Pages added to the current document change the count but not the shown page, so
                // only the bar is refreshed; the null check skips this when there is no current
                // page.
                ScannedDocumentPageModel currentPage = mPageViewerModel.getCurrentPage();
                if (currentPage != null) {
                    updatePageNavigationPanel(currentPage);
                }
            }
        };
    }
}
