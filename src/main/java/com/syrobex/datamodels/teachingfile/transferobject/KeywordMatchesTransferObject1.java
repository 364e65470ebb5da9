/*
 * Carries the user and other keyword lists of a KeywordMatches as plain fields. The model
 * constructor reads them out, and readResolve builds a new KeywordMatches from them.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.KeywordMatches;
import java.util.List;

public class KeywordMatchesTransferObject1
{
    private List mUserKeywords;
    private List mOtherKeywords;

    /**
     * Both lists stay null here, so readResolve then passes nulls to KeywordMatches.
     */
    public KeywordMatchesTransferObject1()
    {
    }

    public KeywordMatchesTransferObject1(final KeywordMatches oModel)
    {
        mUserKeywords = oModel.getUserKeywords();
        mOtherKeywords = oModel.getOtherKeywords();
    }

    public KeywordMatches readResolve()
    {
        return new KeywordMatches(mUserKeywords, mOtherKeywords);
    }
}
