/*
 * Holds the clause list of a Match, and readResolve builds a new Match from it; the no-argument
 * constructor starts with an empty list.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.Match;

import java.util.ArrayList;
import java.util.List;

public class MatchTransferObject1
{
	private List mClauses;


    public MatchTransferObject1()
	{
		mClauses = new ArrayList();
	}


	public MatchTransferObject1( Match pMatch )
	{
		// Copies the list, so the Match and this object do not share one list.
		mClauses = new ArrayList( pMatch.getClauseList() );
	}

	public Match readResolve()
	{
		return new Match( mClauses );
	}
}
