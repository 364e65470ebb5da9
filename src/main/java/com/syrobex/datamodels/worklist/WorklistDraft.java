/*
 * Bundles draft bytes with the info describing them as one immutable holder, equal to another only
 * when both parts match, nulls included.
 */
package com.syrobex.datamodels.worklist;

public class WorklistDraft {

    private final WorklistDraftData mDraftData;
    private final WorklistDraftInfo mDraftInfo;

    public WorklistDraft(WorklistDraftData draftData, WorklistDraftInfo draftInfo) {
        mDraftData = draftData;
        mDraftInfo = draftInfo;
    }

    /**
     * The data for the underlying WorklistDraft object.
     */
    public WorklistDraftData getDraftData() {
        return mDraftData;
    }

    /**
     * The info surrounding the DraftData for the WorklistDraft object.
     */
    public WorklistDraftInfo getDraftInfo() {
        return mDraftInfo;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The data part hashes by its bytes and content type, so separate but equal arrays give
        // equal holders and equal hashes.
        result = prime * result + (mDraftData == null ? 0 : mDraftData.hashCode());
        result = prime * result + (mDraftInfo == null ? 0 : mDraftInfo.hashCode());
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
        // Compares exact classes, so any subclass of WorklistDraft stays unequal to a plain one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        WorklistDraft other = (WorklistDraft) obj;
        // Two null data parts match, while a null on one side only makes the holders unequal; the
        // info part follows.
        if (mDraftData == null) {
            if (other.mDraftData != null) {
                return false;
            }
        } else if (!mDraftData.equals(other.mDraftData)) {
            return false;
        }
        if (mDraftInfo == null) {
            if (other.mDraftInfo != null) {
                return false;
            }
        } else if (!mDraftInfo.equals(other.mDraftInfo)) {
            return false;
        }
        return true;
    }
}
