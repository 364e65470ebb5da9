package com.syrobex.rwl.feature;

import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.rwl.todo.table.TodoTableInterface;
import com.syrobex.rwl.todo.table.TodoTableStructure;

/**
 * Hook for adding columns to the worklist item table and matching searches.
 */
public interface TodoPanelExtender {
    /**
     * Shared no-op instance; both methods do nothing.
     */
    TodoPanelExtender NULL_INSTANCE = new TodoPanelExtender() {
        @Override
        public void extendTableStructure(TodoTableStructure tableStructure) {
            /*Extension point for worklist todo panel.*/
        }

        @Override
        public void extendOrderSearcher(PeriodicWorklistItemSearcher orderSearcher, TodoTableInterface todoTable) {
            /*Extension point for worklist todo panel.*/
        }
    };

    /**
     * Extend the worklist item table structure to add new columns.
     * @param tableStructure worklist item table structure
     */
    void extendTableStructure(TodoTableStructure tableStructure);

    /**
     * Extend the order searcher to do specialized searches on the columns.
     * @param orderSearcher the order searcher to extend
     */
    void extendOrderSearcher(PeriodicWorklistItemSearcher orderSearcher, TodoTableInterface todoTable);
}
