/*
 * Carries the cases, the collections and the case-to-series map of a SearchResult as plain fields.
 * The model constructor reads them out through the getters, and readResolve builds a new
 * SearchResult from them in the same argument order.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.SearchResult;
import java.util.List;
import java.util.Map;

public class SearchResultTransferObject1
{
    private List mCases;
    private List mCollections;
    private Map mCaseSeriesMap;

    public SearchResultTransferObject1()
    {
    }

    public SearchResultTransferObject1(final SearchResult oModel)
    {
        mCases = oModel.getCases();
        mCollections = oModel.getCollections();
        mCaseSeriesMap = oModel.getCaseSeriesMap();
    }

    public SearchResult readResolve()
    {
        return new SearchResult(mCases, mCollections, mCaseSeriesMap);
    }
}
