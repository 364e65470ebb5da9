/*
 * Filter engine that filters nothing itself: each doFilter call only passes the builder to the
 * periodic worklist searcher it was built with.
 */
package com.syrobex.lib.desktoputilities.filtering;

import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;

public class RemoteOnlyFilterEngine implements FilterEngine {

    private final PeriodicWorklistItemSearcher mItemSearcher;

    public RemoteOnlyFilterEngine(PeriodicWorklistItemSearcher itemSearcher) {
        mItemSearcher = itemSearcher;
    }

    public void doFilter(MatchExpressionBuilder matchExpressionBuilder) {
        mItemSearcher.setMatchExpressionBuilder(matchExpressionBuilder);
    }
}
