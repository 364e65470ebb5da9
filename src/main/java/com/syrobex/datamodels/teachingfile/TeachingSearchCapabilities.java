package com.syrobex.datamodels.teachingfile;

import java.util.List;
import java.util.Map;

/**
 * What the teaching file server can search: the attributes of cases and of collections, and the
 * operators for each attribute type name.
 */
public class TeachingSearchCapabilities
{
    private final List mCaseAttributes;
    private final List mCollectionAttributes;
    /**
     * Keyed by attribute type name; each value holds the operators for attributes of that type.
     */
    private final Map mTypeOperatorMap;

    /**
     * Keeps the lists and the map as given, not copied; none is checked for null.
     */
    public TeachingSearchCapabilities(final List caseAttributes, final List collectionAttributes, final Map typeOperatorMap)
    {
        mCaseAttributes = caseAttributes;
        mCollectionAttributes = collectionAttributes;
        mTypeOperatorMap = typeOperatorMap;
    }

    public List getCaseAttributes()
    {
        return mCaseAttributes;
    }

    public List getCollectionAttributes()
    {
        return mCollectionAttributes;
    }

    public Map getTypeOperatorMap()
    {
        return mTypeOperatorMap;
    }
}
