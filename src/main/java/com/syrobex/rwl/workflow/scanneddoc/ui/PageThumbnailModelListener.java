/*
 * Told when a page thumbnail's cached image is updated or its pipeline changes.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import java.awt.image.BufferedImage;

public interface PageThumbnailModelListener {

    void thumbnailCacheUpdated(BufferedImage updatedImage);

    void pipelineChanged();
}
