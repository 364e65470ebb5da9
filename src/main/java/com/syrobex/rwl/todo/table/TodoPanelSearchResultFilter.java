package com.syrobex.rwl.todo.table;

import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.List;

public interface TodoPanelSearchResultFilter {
    /**
     * Default filter that returns every order of the query result unchanged, ignores the tracker
     * and assumes the match result holds a WorklistQueryResult.
     */
    TodoPanelSearchResultFilter NULL_SEARCH_RESULT_FILTER = new TodoPanelSearchResultFilter() {
        @Override
        public List filterOrders(WorklistItemSearchResult result, LocalOrderStateTracker localStateTracker) {
            return ((WorklistQueryResult)result.getMatchResult().getResult()).getOrders();
        }
    };

    List filterOrders(WorklistItemSearchResult result, LocalOrderStateTracker localStateTracker);
}
