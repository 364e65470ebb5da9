/*
 * Paints one page's thumbnail; for documents with more than one page, it draws the image as a
 * stack of up to four offset copies. The panel starts with the page's original cached thumbnail as
 * given. Each cache update or pipeline change then runs that image through the page's current
 * operations at Fast quality and installs the result with setImage.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.rwl.util.ui.ImagePanel;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation.RenderingQuality;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class DocumentThumbnailImagePanel extends ImagePanel {

    /**
     * Caps the stack drawn for long documents; a ten-page document still shows four layers.
     */
    private static final int MAX_NUMBER_LAYERS = 4;

    private final DocumentThumbnailModel mDocumentModel;
    private final PageThumbnailModel mPageModel;

    public DocumentThumbnailImagePanel(final PageThumbnailModel pageModel, DocumentThumbnailModel documentModel) {
        super(pageModel.getOriginalCachedThumbnail(), true);
        mPageModel = pageModel;
        mDocumentModel = documentModel;
        mPageModel.addUpdateListener(createThumbnailModelUpdateListener());
    }

    public void paintComponent(Graphics g) {
        if (mDocumentModel.hasMultiplePages()) {
            paintMultipleLayers(g, mDocumentModel.getPageCount());
        } else {
            paintSinglePage(g);
        }
    }

    private void paintSinglePage(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * Each layer is the same image shrunk by 10 px per extra layer and shifted diagonally. With 3
     * layers on a 200×300 panel, every copy is 180×280 and is drawn at offsets 20, 10 and then 0.
     * The top-left copy is painted last, so it sits on top, and each copy gets a gray outline.
     */
    private void paintMultipleLayers(Graphics g, int numberOfPages) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        
        int numberOfLayers = Math.min(numberOfPages, MAX_NUMBER_LAYERS);

        for (int i = 0; i < numberOfLayers; i++) {
            final int MARGIN_BETWEEN_PAGES = 10;
            int widthHeight = MARGIN_BETWEEN_PAGES * (numberOfLayers - 1);
            int availableWidth = getWidth() - widthHeight;
            int availableHeight = getHeight() - widthHeight;

            int offsetInParentFrame = MARGIN_BETWEEN_PAGES * (numberOfLayers - 1);
            int xOffset = offsetInParentFrame - i * MARGIN_BETWEEN_PAGES;
            int yOffset = xOffset;

            g2d.drawImage(getImage(), xOffset, yOffset, availableWidth, availableHeight, null);
            g2d.setColor(Color.gray);
            g2d.drawRect(xOffset, yOffset, availableWidth, availableHeight);
        }

    }

    private PageThumbnailModelListener createThumbnailModelUpdateListener() {
        return new PageThumbnailModelListener() {
            @Override
            public void thumbnailCacheUpdated(BufferedImage updatedImage) {
                setTransformedImage(updatedImage);
            }

            @Override
            public void pipelineChanged() {
                // Re-applies the changed pipeline to the untransformed cached thumbnail, not to
                // the image currently shown, so the operations are not applied twice.
                setTransformedImage(DocumentThumbnailImagePanel.this.mPageModel.getOriginalCachedThumbnail());
            }

			private void setTransformedImage(BufferedImage updatedImage) {
				BufferedImage renderedImage = DocumentThumbnailImagePanel.this.mPageModel.getCompoundImageTransformer(RenderingQuality.Fast).transformImage(updatedImage);
                setImage(renderedImage);
			}
        };
    }
}
