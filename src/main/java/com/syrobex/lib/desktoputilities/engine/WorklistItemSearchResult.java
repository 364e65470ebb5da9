/*
 * Pairs a query result with the match expression that produced it; PeriodicWorklistItemSearcher
 * builds it so listeners receive both together. Both fields are set once in the constructor and
 * returned as given.
 */
package com.syrobex.lib.desktoputilities.engine;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

public class WorklistItemSearchResult {

    private final MatchResult mMatchResult;
    private final Match mQueryMatchExpression;

    public WorklistItemSearchResult(MatchResult matchResult, Match queryExpression) {
        mMatchResult = matchResult;
        mQueryMatchExpression = queryExpression;
    }

    public MatchResult getMatchResult() {
        return mMatchResult;
    }

    public Match getQueryMatchExpression() {
        return mQueryMatchExpression;
    }

}
