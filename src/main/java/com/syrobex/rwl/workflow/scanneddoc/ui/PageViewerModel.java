/*
 * Connects the document group model, a PipelineGroup holding per-page image-operation pipelines,
 * and a ZoomManager, and reports their changes to a single PageViewerModelListener. When a page is
 * selected, it moves its own pipeline listener onto the new current page's pipeline and then
 * forwards the selection. Edits to that pipeline and zoom-mode changes both surface as
 * pipelineChanged. Pages added to the current document surface as currentDocumentStructureChanged.
 * The image transformers it hands out look up zoom and pipeline at transform time, so they always
 * follow the page that is current then.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.lib.desktoputilities.util.ImageSize;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocViewerPreferences;
import com.syrobex.rwl.workflow.scanneddoc.ZoomMode;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentGroupModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentGroupModel.PageFlippingDirection;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentGroupModel.ScannedDocumentGroupModelListener;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel.ScannedDocumentModelPageAddedListener;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.CompoundImageOperationTransformer;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation.RenderingQuality;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationPipeline;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationPipeline.ImageOperationPipelineListener;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageTransformer;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ZoomManager;

import java.awt.image.BufferedImage;
import java.util.List;

public class PageViewerModel {

    private final ScannedDocumentGroupModel mDocumentGroupModel;
    private final ZoomManager mZoomManager;
    private final ImageOperationPipelineListener mPipelineListener;
    private PageViewerModelListener mListener;
    private final PipelineGroup mPipelineGroup;

    public PageViewerModel(ScannedDocumentGroupModel documentGroupModel, PipelineGroup pipelineGroup, ScannedDocViewerPreferences prefs) {
        mDocumentGroupModel = documentGroupModel;
        mPipelineGroup = pipelineGroup;
        // The initial zoom mode comes from the viewer preferences; later changes go through
        // changeZoomMode.
        mZoomManager = new ZoomManager(prefs.getScannedDocViewerZoomMode());
        mDocumentGroupModel.setPageSelectionListener(createPageSelectionListener());
        mPipelineListener = createPipelineListener();

        // Each page-added listener captures its own document so it can later compare that document
        // with whichever one is current.
        for (ScannedDocumentModel doc : mDocumentGroupModel.getDocumentModels()) {
            ScannedDocumentModel documentModel = doc;
            documentModel.addPageAddedListener(createPageAddedListener(documentModel));
        }
    }

    private ScannedDocumentModelPageAddedListener createPageAddedListener(final ScannedDocumentModel documentModel) {
        return new ScannedDocumentModelPageAddedListener() {
            @Override
            public void pageAdded(ScannedDocumentPageModel page) {
                // Only additions to the document on screen matter, because the navigation bar
                // shows that document's page count alone.
                if (documentModel.equals(mDocumentGroupModel.getCurrentDocument())) {
                    fireDocumentStructureChanged();
                }
            }
        };
    }

    private ImageOperationPipelineListener createPipelineListener() {
        return new ImageOperationPipelineListener() {
            @Override
            public void pipelineChanged() {
                refresh();
            }
        };
    }

    /**
     * Scaling runs first and the pipeline operations run on the scaled image. The rendering
     * quality is fixed when the transformer is created, but the zoom and the current page's
     * operation list are read on every transformImage call.
     */
    public ImageTransformer getCompoundImageTransformer(final RenderingQuality renderingQuality) {
        return new ImageTransformer() {
            @Override
            public BufferedImage transformImage(BufferedImage inputImage) {
                BufferedImage transformedImage = getScaleOperation().transformImage(inputImage);
                List<ImageOperation> operations = getPipeline().getOperationsList();
                CompoundImageOperationTransformer transformer = new CompoundImageOperationTransformer(operations, renderingQuality);
                return transformer.transformImage(transformedImage);
            }
        };
    }

    public ImageTransformer getScaleOperation() {
        return new ImageTransformer() {
            @Override
            public BufferedImage transformImage(BufferedImage inputImage) {
                // The zoom is computed from the size recorded for the current page's image file
                // rather than from inputImage's own dimensions.
                ImageSize imageSize = mDocumentGroupModel.getCurrentDocument().getCurrentPage().getImageFile().getImageSize();
                return mZoomManager.applyZoom(inputImage, imageSize);
            }
        };
    }

    public void changeZoomMode(ZoomMode zoomMode) {
        mZoomManager.setZoomMode(zoomMode);
        // A zoom change is reported through the same pipelineChanged event as an operation change,
        // so the viewer re-renders the current page.
        refresh();
    }

    public ZoomMode getZoomMode() {
        return mZoomManager.getZoomMode();
    }

    private void refresh() {
        if (mListener != null) {
            mListener.pipelineChanged();
        }
    }

    /**
     * Only one listener is allowed; a second call throws even if it passes the same listener.
     */
    public void setListener(PageViewerModelListener listener) {
        if (mListener != null) {
            throw new IllegalStateException();
        }

        mListener = listener;
    }

    public ScannedDocumentPageModel getCurrentPage() {
        return mDocumentGroupModel.getCurrentDocument().getCurrentPage();
    }

    public ScannedDocumentModel getCurrentDocument() {
        return mDocumentGroupModel.getCurrentDocument();
    }

    public PageFlippingDirection getPageFlippingDirection() {
        return mDocumentGroupModel.getPageFlippingDirection();
    }

    private ImageOperationPipeline getPipeline() {
        // The lookup goes through PipelineGroup's map, so this returns null for a page that never
        // had a pipeline created.
        return mPipelineGroup.getPipeline(getCurrentPage());
    }

    private void firePageSelected(ScannedDocumentPageModel page) {
        if (mListener != null) {
            mListener.pageSelected(page);
        }
    }

    private void fireDocumentStructureChanged() {
        if (mListener != null) {
            mListener.currentDocumentStructureChanged();
        }
    }

    private ScannedDocumentGroupModelListener createPageSelectionListener() {
        return new ScannedDocumentGroupModelListener() {
            @Override
            public void pageSelected(ScannedDocumentPageModel page) {

                // The listener is removed from every pipeline and then added only to the current
                // page's pipeline. As a result, only edits to the shown page trigger refresh.
                mPipelineGroup.removePipelineListener(mPipelineListener);

                ImageOperationPipeline pipeline = mPipelineGroup.getPipeline(getCurrentPage());
                pipeline.addImageOperationPipelineListener(mPipelineListener);

                // Forwarded after the rewiring, so a listener that renders immediately already has
                // its pipeline listener on the right page.
                firePageSelected(page);
            }
        };
    }

    /**
     * Callback for the single view bound through setListener; each fire method skips it while it
     * is unset.
     */
    public interface PageViewerModelListener {

        public void pipelineChanged();

        void pageSelected(ScannedDocumentPageModel page);

        void currentDocumentStructureChanged();

    }

}
