package com.syrobex.rwl.feature;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.rwl.todo.table.TodoTableInterface;
import com.syrobex.rwl.todo.table.TodoTableStructure;

public class TodoPanelExtenderList implements TodoPanelExtender {

    private final ImmutableList<TodoPanelExtender> mTodoPanelExtenders;

    public TodoPanelExtenderList(ImmutableList<TodoPanelExtender> todoPanelExtenders) {
        mTodoPanelExtenders = todoPanelExtenders;
    }

    @Override
    public void extendTableStructure(TodoTableStructure tableStructure) {
        for (TodoPanelExtender extender : mTodoPanelExtenders) {
            // All extenders receive the same table structure object.
            extender.extendTableStructure(tableStructure);
        }
    }

    @Override
    public void extendOrderSearcher(PeriodicWorklistItemSearcher orderSearcher, TodoTableInterface todoTable) {
        for (TodoPanelExtender extender : mTodoPanelExtenders) {
            // Each extender gets the same searcher and table.
            extender.extendOrderSearcher(orderSearcher, todoTable);
        }
    }
}
