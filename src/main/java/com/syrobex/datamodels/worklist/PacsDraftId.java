/*
 * Wraps a single draft id string as an immutable value whose equality, hash and string form all
 * come from that string alone.
 */
package com.syrobex.datamodels.worklist;

public class PacsDraftId implements WorklistDraftId {

    private final String mDraftId;

    public PacsDraftId(String draftId) {
        mDraftId = draftId;
    }

    @Override
    public String toString() {
        // Returns the bare id with no class name around it, so it prints the same text as getId.
        return mDraftId;
    }

    public String getId() {
        return mDraftId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id hashes to 31 * 1 + 0 = 31 and equals only another draft id whose id is also
        // null.
        result = prime * result + ((mDraftId == null) ? 0 : mDraftId.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        PacsDraftId other = (PacsDraftId) obj;
        if (mDraftId == null) {
            if (other.mDraftId != null) {
                return false;
            }
        } else if (!mDraftId.equals(other.mDraftId)) {
            return false;
        }
        return true;
    }
}
