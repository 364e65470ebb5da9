/*
 * Holds a scanned-document query result as three plain fields: the constructor copies them out of
 * a ScannedDocumentQueryResult and readResolve builds a new one from them.
 */
package com.syrobex.scanneddocservice.lib.transferobject;

import com.google.common.collect.Lists;
import com.syrobex.scanneddocservice.lib.ScannedDocumentQueryResult;

import java.util.List;

public class ScannedDocumentQueryResultTransferObject1
{
    private List mDocumentInfos;
    private boolean mIsPartialResult;
    private String mPartialResultReason;

    public ScannedDocumentQueryResultTransferObject1()
    {
    }

    public ScannedDocumentQueryResultTransferObject1(ScannedDocumentQueryResult result)
    {
        // Guava copies the list into a new ArrayList, so later edits to the result's list don't
        // reach this object; a null list throws.
        mDocumentInfos = Lists.newArrayList(result.getScannedDocumentInfoList());
        mIsPartialResult = result.isPartialResult();
        mPartialResultReason = result.getPartialResultReason();
    }

    public ScannedDocumentQueryResult readResolve()
    {
        return new ScannedDocumentQueryResult(mDocumentInfos, mIsPartialResult, mPartialResultReason);
    }
}
