package com.syrobex.rwl.workflow.scanneddoc.model;

/**
 * Where a page stands in its document: the index of its file in the document's file list, then
 * the index of the page among the images of that file, both 0-based. Pages sort in that order.
 */
public final class PageId implements Comparable<PageId> {

    private final int mFileIndex;
    private final int mImageIndex;

    public PageId(int fileIndex, int imageIndex) {
        mFileIndex = fileIndex;
        mImageIndex = imageIndex;
    }

    public boolean isFirst() {
        return mFileIndex == 0 && mImageIndex == 0;
    }

    @Override
    public int compareTo(PageId other) {
        return mFileIndex != other.mFileIndex ? Integer.compare(mFileIndex, other.mFileIndex)
                : Integer.compare(mImageIndex, other.mImageIndex);
    }

    @Override
    public boolean equals(Object obj) {
        // Two ids are equal exactly when compareTo finds both indexes equal.
        return obj instanceof PageId && compareTo((PageId) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Equal ids have equal indexes, so this agrees with equals.
        return 31 * mFileIndex + mImageIndex;
    }

    @Override
    public String toString() {
        // Printed 1-based: file index 0 with image index 2 prints as "1.3".
        return (mFileIndex + 1) + "." + (mImageIndex + 1);
    }
}
