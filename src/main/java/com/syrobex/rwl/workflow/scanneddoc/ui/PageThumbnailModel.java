/*
 * Holds one page's cached thumbnail together with the image operation pipeline that applies to it,
 * and passes changes on to PageThumbnailModelListeners. Setting a new thumbnail fires
 * thumbnailCacheUpdated with that image. Any pipeline change fires pipelineChanged, after which
 * listeners fetch a fresh transformer from getCompoundImageTransformer. The cached image is stored
 * untransformed and starts as the shared placeholder.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.google.common.collect.Lists;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.CompoundImageOperationTransformer;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation.RenderingQuality;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationPipeline;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationPipeline.ImageOperationPipelineListener;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageTransformer;
import com.syrobex.rwl.workflow.scanneddoc.util.ImagePlaceHolderBuilder;

import java.awt.image.BufferedImage;
import java.util.List;

public class PageThumbnailModel {

    private BufferedImage mOriginalCachedThumbnail;
    private List mUpdateListeners;
    private final ImageOperationPipeline mPipeline;
    private final ScannedDocumentPageModel mPageModel;

    public PageThumbnailModel(ScannedDocumentPageModel pageModel, ImageOperationPipeline pipeline) {
        mPageModel = pageModel;
        // Placeholder until setOriginalCachedThumbnail supplies a real image.
        mOriginalCachedThumbnail = ImagePlaceHolderBuilder.getPlaceHolderImage();
        mPipeline = pipeline;
        mUpdateListeners = Lists.newArrayList();
        // Pipeline changes reach this model's listeners through refresh.
        mPipeline.addImageOperationPipelineListener(createPipelineListener());
    }

    public ScannedDocumentPageModel getPageModel() {
        return mPageModel;
    }

    /**
     * Listeners receive the new image as soon as it is set.
     */
    public void setOriginalCachedThumbnail(BufferedImage thumbnail) {
        mOriginalCachedThumbnail = thumbnail;
        fireThumbnailCacheUpdated();
    }

    public void addUpdateListener(PageThumbnailModelListener listener) {
        mUpdateListeners.add(listener);
    }

    public BufferedImage getOriginalCachedThumbnail() {
        return mOriginalCachedThumbnail;
    }

    public boolean isSelected() {
        return mPageModel.isSelected();
    }

    /**
     * Builds a new transformer from the pipeline's operation list on each call, so it reflects the
     * operations at that moment. Callers must call again to pick up later changes.
     */
    public ImageTransformer getCompoundImageTransformer(RenderingQuality qualityLevel) {
        return new CompoundImageOperationTransformer(mPipeline.getOperationsList(), qualityLevel);
    }

    private void fireThumbnailCacheUpdated() {
        // Iterates over a copy of the list, so listeners added during dispatch do not disturb the
        // loop.
        for (PageThumbnailModelListener l : (List<PageThumbnailModelListener>) Lists.newArrayList(mUpdateListeners)) {
            l.thumbnailCacheUpdated(getOriginalCachedThumbnail());
        }
    }

    private void refresh() {
        for (PageThumbnailModelListener l : (List<PageThumbnailModelListener>) Lists.newArrayList(mUpdateListeners)) {
            l.pipelineChanged();
        }
    }

    private ImageOperationPipeline.ImageOperationPipelineListener createPipelineListener() {
        return new ImageOperationPipeline.ImageOperationPipelineListener() {
            @Override
            public void pipelineChanged() {
                PageThumbnailModel.this.refresh();
            }
        };
    }
}
