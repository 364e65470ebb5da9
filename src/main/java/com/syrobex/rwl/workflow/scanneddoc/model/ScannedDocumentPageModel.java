/*
 * Describes one page of a scanned document and carries a selected flag whose changes are pushed to
 * registered listeners. The group model sets this flag while walking all pages. The document model
 * registers a listener on each page it adds, so it can report whether any of its pages is
 * selected.
 */
package com.syrobex.rwl.workflow.scanneddoc.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc.FormatCompatibility;
import com.syrobex.rwl.workflow.scanneddoc.util.ImageFile;

import java.util.List;

public class ScannedDocumentPageModel {

    private final ImageFile mImageFile;
    private final ScannedFileInfo mScannedFileInfo;
    private boolean mSelected;
    private final List<ScannedDocumentPageModelListener> mListeners;
    private final int mDocumentIndex;
    private final PageId mPageId;
    private final FormatCompatibility mFormatCompatibility;

    public ScannedDocumentPageModel(ImageFile imageFile, ScannedFileInfo scannedFileInfo, int documentIndex, PageId pageId, FormatCompatibility formatCompatibility) {
        mImageFile = imageFile;
        mScannedFileInfo = scannedFileInfo;
        mDocumentIndex = documentIndex;
        mPageId = pageId;
        mFormatCompatibility = formatCompatibility;
        mListeners = Lists.newArrayList();
    }

    public ImageFile getImageFile() {
        return mImageFile;
    }

    public ScannedFileInfo getScannedFileInfo() {
        return mScannedFileInfo;
    }

    public FormatCompatibility getFormatCompatibility() {
        return mFormatCompatibility;
    }

    /**
     * Setting the value the flag already has does nothing, so listeners hear only real changes and
     * selecting the same page again fires nothing.
     */
    public void setSelected(boolean selected) {
        if (selected == mSelected) {
            return;
        }
        mSelected = selected;
        fireSelected();
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void addModelListener(ScannedDocumentPageModelListener listener) {
        mListeners.add(listener);
    }

    public void removeModelListener(ScannedDocumentPageModelListener listener) {
        mListeners.remove(listener);
    }

    private void fireSelected() {
        // Iterates over a copy, so a listener may add or remove listeners while being notified
        // without disturbing this loop.
        for (ScannedDocumentPageModelListener listener: ImmutableList.copyOf(mListeners)) {
            listener.selected(mSelected);
        }
    }

    public PageId getPageId() {
        return mPageId;
    }

    /**
     * This index is 1-based, matching the group model's numbering, which uses it to find the
     * owning document.
     */
    public int getDocumentIndex() {
        return mDocumentIndex;
    }

    @Override public String toString() {
        return "Page " + mPageId + (isSelected() ? "(selected)" : "");
    }

    public interface ScannedDocumentPageModelListener {
        void selected(boolean selected);
    }
}
