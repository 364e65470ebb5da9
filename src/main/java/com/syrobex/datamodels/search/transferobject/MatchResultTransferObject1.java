/*
 * Holds the result, match, superset flag and truncated flag of a MatchResult, and readResolve
 * rebuilds one through MatchResult.create.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

public class MatchResultTransferObject1
{
	private Object mResult;
	private Match mMatch;
	private boolean mIsSuperset;
    private boolean mTruncated;

    public MatchResultTransferObject1()
	{
	}

	public MatchResultTransferObject1( MatchResult matchResult )
	{
		mResult = matchResult.getResult();
		mMatch = matchResult.getMatch();
		mIsSuperset = matchResult.isSuperset();
        mTruncated = matchResult.isTruncated();
	}

	public MatchResult readResolve()
	{
		// create takes the match before the result, unlike the field order above.
		return MatchResult.create( mMatch, mResult, mIsSuperset, mTruncated );
	}
}
