/*
 * Shows one scanned document as a selectable thumbnail, with a title label, the first page's image
 * and a page-count label stacked in a bordered panel. The outer class owns the panel and connects
 * it to the models. Page-added events update the count and, for the first page, swap in that
 * page's image. Pipeline changes re-lay out and repaint the panel, and document selection events
 * switch the border. A mouse press hands the document's first page to the ScannedDocController.
 * Until a first page arrives, the panel shows the placeholder image and the count label reads
 * "Loading...".
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.layout.ProportionalThumbnailLayout.ProportionalComponent;
import com.syrobex.rwl.util.ui.ImagePanel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel.ScannedDocumentModelPageSelectionListener;
import com.syrobex.rwl.workflow.scanneddoc.util.ImagePlaceHolderBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class DocumentThumbnailComponent {

    private final _DocumentThumbnailPanel mDocumentThumbnailPanel;
    private final DocumentThumbnailModel mModel;

    /**
     * Builds the panel before registering any listener, so every callback finds it already set.
     * Selection state and tooltip are then applied from the model as it stands at construction.
     */
    public DocumentThumbnailComponent(DocumentThumbnailModel documentModel, final ScannedDocController controller) {
        mModel = documentModel;
        mDocumentThumbnailPanel = new _DocumentThumbnailPanel(documentModel);
        documentModel.addModelListener(createThumbnailModelListener());
        mModel.getDocumentModel().addPageSelectionListener(createPageSelectionListener());
        mDocumentThumbnailPanel.addMouseListener(createThumbnailClickListener(controller));
        mDocumentThumbnailPanel.setSelected((documentModel.isSelected()));
        setToolTip(documentModel);
    }
    
    /**
     * Sets a tooltip only when the document description is non-blank; a blank description leaves
     * the panel without one.
     */
    private void setToolTip(DocumentThumbnailModel model) {
		String description = model.getDocumentModel().getDocumentInfo().getDocumentDescription();
        if(StringCheck.isStringBlank(description)){
        	return;
        }
        mDocumentThumbnailPanel.setToolTipText(description);
	}

	public JComponent getComponent() {
        return mDocumentThumbnailPanel;
    }

    /**
     * The count label is refreshed for every added page, but only the page whose id is the first
     * one replaces the image. Pages added later never change the picture.
     */
    private void handlePageAdded(PageThumbnailModel addedModel) {
        mDocumentThumbnailPanel.updatePageCount();
        if (!addedModel.getPageModel().getPageId().isFirst()) {
            return;
        }
        mDocumentThumbnailPanel.setPage(addedModel);
    }

    private DocumentThumbnailModelListener createThumbnailModelListener() {
        return new DocumentThumbnailModelListener() {
            @Override
            public void pageAdded(PageThumbnailModel addedModel) {
                handlePageAdded(addedModel);
            }

            // Reaches this component only for the first page's pipeline, because
            // DocumentThumbnailModel forwards pipeline events from that page alone. The panel is
            // re-laid out before it is repainted.
            @Override
            public void pipelineChanged() {
                mDocumentThumbnailPanel.revalidate();
                mDocumentThumbnailPanel.repaint();
            }
        };
    }

    private ScannedDocumentModel.ScannedDocumentModelPageSelectionListener createPageSelectionListener() {
        return new ScannedDocumentModel.ScannedDocumentModelPageSelectionListener() {
            @Override
            public void documentSelected(boolean isSelected) {
                mDocumentThumbnailPanel.setSelected(isSelected);
            }
        };
    }

    private MouseAdapter createThumbnailClickListener(final ScannedDocController controller) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Presses on a document with no pages yet are ignored, so the controller is only
                // handed a first page that exists.
                if (!mModel.getDocumentModel().hasPages()) {
                    return;
                }
                controller.handleThumbnailClicked(mModel.getDocumentModel().getFirstPage());
            }
        };
    }

    /**
     * Panel used by the proportional thumbnail layout; it reports the current image's aspect ratio
     * and the label space that surrounds the image.
     */
    static class _DocumentThumbnailPanel extends JPanel implements ProportionalComponent {

        private static final Color THUMBNAIL_SELECTION_COLOR = new Color(255, 200, 0);
        private static final int THUMBNAIL_BORDER_SIZE = 5;
        private static final int OUTER_LINE_THUMBNAIL_BORDER_SIZE = 2;
        /**
         * Both borders are 5 px on every side. The selected one is 2 px of selection colour
         * outside plus 3 px of dark grey inside; the other is 5 px empty. Toggling selection
         * therefore never shifts or resizes the content.
         */
        private static final Border SELECTED_THUMBNAIL_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(THUMBNAIL_SELECTION_COLOR, OUTER_LINE_THUMBNAIL_BORDER_SIZE), BorderFactory.createLineBorder(Color.DARK_GRAY, THUMBNAIL_BORDER_SIZE - OUTER_LINE_THUMBNAIL_BORDER_SIZE));
        private static final Border EMPTY_THUMBNAIL_BORDER = BorderFactory.createEmptyBorder(THUMBNAIL_BORDER_SIZE, THUMBNAIL_BORDER_SIZE, THUMBNAIL_BORDER_SIZE, THUMBNAIL_BORDER_SIZE);
        /**
         * Label inset of 5 px above and below and 2 px at the sides, wrapped around a default
         * JLabel's border.
         */
        private static final CompoundBorder LABEL_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(THUMBNAIL_BORDER_SIZE, OUTER_LINE_THUMBNAIL_BORDER_SIZE, THUMBNAIL_BORDER_SIZE, OUTER_LINE_THUMBNAIL_BORDER_SIZE), new JLabel().getBorder());

        private final DocumentThumbnailModel mDocumentModel;
        private final JLabel mTitleLabel;
        private final JLabel mPageCountLabel;
        /**
         * Not final because setPage replaces it with an image panel tied to a specific page.
         */
        private ImagePanel mImagePanel;

        public _DocumentThumbnailPanel(DocumentThumbnailModel model) {
            mDocumentModel = model;
            // Placeholder image shown until the first page is added.
            mImagePanel = new ImagePanel(ImagePlaceHolderBuilder.getPlaceHolderImage(), true);
            setLayout(new BorderLayout());
            setSelected(model.isSelected());
            mTitleLabel = createTitleLabel();
            mPageCountLabel = createPageCountLabel();
            add(mTitleLabel, BorderLayout.NORTH);
            add(mImagePanel, BorderLayout.CENTER);
            add(mPageCountLabel, BorderLayout.SOUTH);
        }

        @Override
        public double getAspectRatio() {
            return mImagePanel.getAspectRatio();
        }

        @Override
        public int getPaddingAlongTheXAxis() {
            return 0;
        }

        /**
         * Vertical space not taken by the image is the preferred heights of the title and
         * page-count labels added together. The image spans the full width, so no horizontal
         * padding is reported.
         */
        @Override
        public int getPaddingAlongTheYAxis() {
            return mTitleLabel.getPreferredSize().height + mPageCountLabel.getPreferredSize().height;
        }

        /**
         * Pluralises only for counts above one: 0 gives "0 Page", 1 gives "1 Page", 3 gives "3
         * Pages".
         */
        public void updatePageCount() {
            String pageBake = " Page" + (mDocumentModel.getPageCount() > 1 ? "s" : "");
            mPageCountLabel.setText(mDocumentModel.getPageCount() + pageBake);
        }

        private JLabel createPageCountLabel() {
            final JLabel label = new JLabel("Loading...");
            label.setBorder(LABEL_BORDER);
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            return label;
        }

        private JLabel createTitleLabel() {
            JLabel label = new JLabel(ScannedDocumentModel.computeTitleLabel(mDocumentModel.getDocumentModel()));
            label.setBorder(LABEL_BORDER);
            return label;
        }

        public void setSelected(boolean isSelected) {
            if (isSelected) {
                setBorder(SELECTED_THUMBNAIL_BORDER);
            } else {
                setBorder(EMPTY_THUMBNAIL_BORDER);
            }
        }

        /**
         * Replaces the centre image with one that follows the given page's cached thumbnail and
         * pipeline. Calling revalidate is needed because the component tree has changed.
         */
        public void setPage(PageThumbnailModel pageModel) {
            remove(mImagePanel);
            mImagePanel = new DocumentThumbnailImagePanel(pageModel, mDocumentModel);
            add(mImagePanel, BorderLayout.CENTER);
            setSelected(mDocumentModel.isSelected());
            updateTitleLabel();
            revalidate();
        }

        /**
         * Recomputes the title only while the lowest-ordered thumbnail holds the first page id.
         * getFirstThumbnailModel would throw on an empty set, but this is reached from
         * handlePageAdded after a page has been stored.
         */
        private void updateTitleLabel() {
            if (!mDocumentModel.getFirstThumbnailModel().getPageModel().getPageId().isFirst()) {
                return;
            }
            mTitleLabel.setText(ScannedDocumentModel.computeTitleLabel(mDocumentModel.getDocumentModel()));
        }

    }

}
