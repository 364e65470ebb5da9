/*
 * Keeps one ImageOperationPipeline per page model in a hash map, so each page holds its own image
 * operations. A pipeline must be created with createPipelineFor before getPipeline returns it; an
 * unknown page yields null. Removing a listener, adding an invert operation and resetting apply to
 * every stored pipeline. Keys rely on the page model's equals and hashCode.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.google.common.collect.Maps;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationPipeline;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationPipeline.ImageOperationPipelineListener;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.InvertImageOperation;

import java.util.Map;

public class PipelineGroup {

    private final Map mPipelines = Maps.newHashMap();

    public void createPipelineFor(ScannedDocumentPageModel page) {
        // A second creation for the same page throws instead of replacing the pipeline, so the
        // existing operations and listeners stay attached.
        if (mPipelines.containsKey(page)) {
            throw new IllegalStateException();
        }

        mPipelines.put(page, new ImageOperationPipeline());
    }

    public void removePipelineListener(ImageOperationPipelineListener listener) {
        for (Object value : mPipelines.values()) {
            ImageOperationPipeline pipeline = (ImageOperationPipeline) value;
            pipeline.removeImageOperationPipelineListener(listener);
        }
    }

    public void addInvertOperation(InvertImageOperation invertImageOperation) {
        // The same InvertImageOperation instance is added to every page's pipeline.
        for (Object value : mPipelines.values()) {
            ImageOperationPipeline pipeline = (ImageOperationPipeline) value;
            pipeline.addInvert(invertImageOperation);
        }
    }

    public ImageOperationPipeline getPipeline(ScannedDocumentPageModel page) {
        return (ImageOperationPipeline) mPipelines.get(page);
    }

    public void reset() {
        for (Object value : mPipelines.values()) {
            ImageOperationPipeline pipeline = (ImageOperationPipeline) value;
            pipeline.reset();
        }
    }

}
