/*
 * Collects the thumbnail models of one scanned document's pages, ordered by page id, and passes
 * events on to DocumentThumbnailModelListeners. Adding a page notifies listeners with pageAdded.
 * Only the first page's thumbnail is watched, so a pipeline change reaches listeners as
 * pipelineChanged only when it happens on that page. Page counts come from the
 * ScannedDocumentModel, not from how many thumbnails have been added so far.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;

import java.awt.image.BufferedImage;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DocumentThumbnailModel {

    /**
     * Ordered by page id through the comparator below, so iteration starts at the lowest id; two
     * models with equal ids count as a single entry.
     */
    private final Set mPageThumbnailModels;
    private final List mListeners;
    private final ScannedDocumentModel mDocumentModel;
    private final PageThumbnailModelListener mPageThumbnailUpdateListener;

    public DocumentThumbnailModel(ScannedDocumentModel scannedDocumentModel) {
        mDocumentModel = scannedDocumentModel;
        mPageThumbnailModels = new TreeSet(new Comparator<PageThumbnailModel>() {
            public int compare(PageThumbnailModel o1, PageThumbnailModel o2) {
                return o1.getPageModel().getPageId().compareTo(o2.getPageModel().getPageId());
            }
        });
        mListeners = Lists.newArrayList();
        mPageThumbnailUpdateListener = createPageThumbnailUpdateListener();
    }

    public ScannedDocumentModel getDocumentModel() {
        return mDocumentModel;
    }

    public boolean hasMultiplePages() {
        return getDocumentModel().getPageCount() > 1;
    }

    public int getPageCount() {
        return getDocumentModel().getPageCount();
    }

    /**
     * The document counts as selected when any of its page thumbnails is selected; with no pages
     * added, it is not selected.
     */
    public boolean isSelected() {
        for (Iterator i = mPageThumbnailModels.iterator(); i.hasNext();) {
            PageThumbnailModel mPageThumbnailModel = (PageThumbnailModel) i.next();
            if (mPageThumbnailModel.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public void addPageThumbnailModel(PageThumbnailModel thumbnailModel) {
        mPageThumbnailModels.add(thumbnailModel);
        // Only the first page's model gets the forwarding listener, which turns its pipeline
        // changes into document-level events.
        if (thumbnailModel.getPageModel().getPageId().isFirst()) {
            thumbnailModel.addUpdateListener(mPageThumbnailUpdateListener);
        }
        firePageAdded(thumbnailModel);
    }

    /**
     * Returns the model with the lowest page id held; throws NoSuchElementException when no page
     * has been added yet.
     */
    public PageThumbnailModel getFirstThumbnailModel() {
        return (PageThumbnailModel) mPageThumbnailModels.iterator().next();
    }

    public PageThumbnailModel getPageThumbnailModel(ScannedDocumentPageModel pageModel) {
        // Throws IllegalArgumentException for a page from a different document index, then scans
        // the thumbnails by equals. A page of this document that has no thumbnail yet raises
        // IllegalStateException.
        Preconditions.checkArgument(pageModel.getDocumentIndex() == getDocumentModel().getDocumentIndex());
        for (PageThumbnailModel pageThumbnailModel : (Set<PageThumbnailModel>) getPageThumbnailModels()) {
            if (pageThumbnailModel.getPageModel().equals(pageModel)) {
                return pageThumbnailModel;
            }
        }
        throw new IllegalStateException("Requested " + ScannedDocumentPageModel.class.getSimpleName() + " " + pageModel + " is not present in current DocumentModel");
    }

    public Set getPageThumbnailModels() {
        // Returns an immutable snapshot in page-id order; pages added later do not appear in it.
        return ImmutableSet.copyOf(mPageThumbnailModels);
    }

    public void addModelListener(DocumentThumbnailModelListener listener) {
        mListeners.add(listener);
    }

    private void firePageAdded(PageThumbnailModel thumbnailModel) {
        // Iterates over a copy, so a listener can register further listeners during dispatch
        // without a ConcurrentModificationException.
        for (DocumentThumbnailModelListener listener : (List<DocumentThumbnailModelListener>) Lists.newArrayList(mListeners)) {
            listener.pageAdded(thumbnailModel);
        }
    }

    private void firePipelineChanged() {
        for (DocumentThumbnailModelListener listener : (List<DocumentThumbnailModelListener>) Lists.newArrayList(mListeners)) {
            listener.pipelineChanged();
        }
    }

    private PageThumbnailModelListener createPageThumbnailUpdateListener() {
        return new PageThumbnailModelListener() {
            // Cache updates are not forwarded here; DocumentThumbnailImagePanel listens for them
            // on the page model directly.
            @Override
            public void thumbnailCacheUpdated(BufferedImage updatedImage) {
                // do nothing
            }

            @Override
            public void pipelineChanged() {
                firePipelineChanged();
            }

        };
    }

}
