package com.syrobex.datamodels.teachingfile;

import java.util.List;

/**
 * The keywords known to the teaching file server: the user's own and the others.
 */
public class KeywordMatches
{
    private final List mUserKeywords;
    private final List mOtherKeywords;

    /**
     * Keeps both lists as given, not copied, so later changes by the caller show through the
     * getters.
     */
    public KeywordMatches(final List userKeywords, final List otherKeywords)
    {
        mUserKeywords = userKeywords;
        mOtherKeywords = otherKeywords;
    }

    public List getUserKeywords()
    {
        return mUserKeywords;
    }

    public List getOtherKeywords()
    {
        return mOtherKeywords;
    }
}
