/*
 * Keeps a content type and its own copy of a byte array, and hands out copies, so callers cannot
 * change the stored bytes. Null and zero-length input end up alike: getContent returns null for
 * both and toString prints empty.
 */
package com.syrobex.datamodels.worklist;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * WorklistByteArrayData wraps a byte array in order to associate the content-type with the data.
 * Empty content is held as null.
 */
public class WorklistByteArrayData implements WorklistStoreData {

    private final String mContentType;
    private final byte[] mContent;

    public WorklistByteArrayData(String contentType, byte[] content) {
        mContentType = contentType;
        // Cloning here means later writes to the caller's array do not reach this object.
        mContent = isEmptyContent(content) ? null : content.clone();
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public byte[] getContent() {
        // Each call hands out a new copy, so every call allocates again.
        return isEmptyContent() ? null : mContent.clone();
    }

    private boolean isEmptyContent() {
        return isEmptyContent(mContent);
    }

    private static boolean isEmptyContent(byte[] content) {
        return ArrayUtils.isEmpty(content);
    }

    @Override
    public String toString() {
        String contentLengthStr = isEmptyContent() ? "empty" : Integer.toString(mContent.length);
        return (this.getClass().getName() + " contentType(" + getContentType() + ") contentLength=" + contentLengthStr);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Arrays.hashCode gives 0 for null, which is how empty content hashes.
        result = prime * result + Arrays.hashCode(mContent);
        result = prime * result + (mContentType == null ? 0 : mContentType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a WorklistAudioData and a WorklistDraftData with the same bytes
        // and type are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        WorklistByteArrayData other = (WorklistByteArrayData) obj;
        // Arrays.equals compares element by element and treats two nulls as equal, so data built
        // from null and from new byte[0] compare equal.
        if (!Arrays.equals(mContent, other.mContent)) {
            return false;
        }
        if (mContentType == null) {
            if (other.mContentType != null) {
                return false;
            }
        } else if (!mContentType.equals(other.mContentType)) {
            return false;
        }
        return true;
    }
}
