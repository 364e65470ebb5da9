/*
 * Immutable result of a scanned document query by order. It holds a copied list of document infos,
 * a partial-result flag, and a reason that must be present when the flag is set. Equality and
 * hashing cover all three fields.
 */
package com.syrobex.scanneddocservice.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The structure to be returned by calls to ScannedDocumentService1.queryByOrder().
 *
 */
public class ScannedDocumentQueryResult
{
    private final List mDocumentInfos;
    private final boolean mIsPartialResult;
    private final String mPartialResultReason;

    public ScannedDocumentQueryResult(final List inDocumentInfos, final boolean inIsPartialResult, final String inPartialResultReason)
    {
        // A null list throws NullPointerException.
        Preconditions.checkNotNull(inDocumentInfos);
        // The reason is required only for a partial result. A complete result may carry a reason
        // or null.
        if (inIsPartialResult)
            Preconditions.checkNotNull(inPartialResultReason);
        
        // Makes an immutable copy, so later changes to the caller's list do not show here. Guava's
        // copyOf also rejects null elements with NullPointerException.
        mDocumentInfos = ImmutableList.copyOf(inDocumentInfos);
        mIsPartialResult = inIsPartialResult;
        mPartialResultReason = inPartialResultReason;
    }

    /**
     * A list of ScannedDocumentInfo objects matching the query.
     */
    public List getScannedDocumentInfoList()
    {
        return mDocumentInfos;
    }

    /**
     * indicates whether the ScannedDocumentQueryResult represents a partial query result.
     */
    public boolean isPartialResult()
    {
        return mIsPartialResult;
    }

    /**
     * If isPartialResult is true, explains what the partial result means.
     */
    public String getPartialResultReason()
    {
        return mPartialResultReason;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mDocumentInfos == null) ? 0 : mDocumentInfos.hashCode());
        // 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
        result = prime * result + (mIsPartialResult ? 1231 : 1237);
        result = prime * result + ((mPartialResultReason == null) ? 0 : mPartialResultReason.hashCode());
        return result;
    }


    @Override
    public boolean equals(final Object inOther)
    {
        if (this == inOther)
            return true;
        if (inOther == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a base instance.
        if (getClass() != inOther.getClass())
            return false;
        final ScannedDocumentQueryResult other = (ScannedDocumentQueryResult) inOther;
        if (mDocumentInfos == null)
        {
            if (other.mDocumentInfos != null)
                return false;
        }
        else if (!mDocumentInfos.equals(other.mDocumentInfos))
            return false;
        // Two results with equal lists still differ if one is partial and the other is not. For
        // example, (list, true, "timeout") differs from (list, false, null).
        if (mIsPartialResult != other.mIsPartialResult)
            return false;
        if (mPartialResultReason == null)
        {
            if (other.mPartialResultReason != null)
                return false;
        }
        else if (!mPartialResultReason.equals(other.mPartialResultReason))
            return false;
        return true;
    }

}
