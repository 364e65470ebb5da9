package com.syrobex.datamodels.teachingfile;

import java.util.List;
import java.util.Map;

/**
 * The answer of the teaching file server to a search: the cases and collections found, and the
 * series of each case by case id.
 */
public class SearchResult
{
    private final List mCases;
    private final List mCollections;
    private final Map mCaseSeriesMap;

    /**
     * Keeps the lists and the map as given, not copied, so the getters return the caller's own
     * objects, nulls included.
     */
    public SearchResult(final List cases, final List collections, final Map caseSeriesMap)
    {
        mCases = cases;
        mCollections = collections;
        mCaseSeriesMap = caseSeriesMap;
    }

    public List getCases()
    {
        return mCases;
    }

    public List getCollections()
    {
        return mCollections;
    }

    public Map getCaseSeriesMap()
    {
        return mCaseSeriesMap;
    }
}
