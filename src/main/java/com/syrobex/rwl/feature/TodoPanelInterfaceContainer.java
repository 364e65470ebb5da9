package com.syrobex.rwl.feature;

import com.syrobex.rwl.todo.table.TodoPanelInterface;

/**
 * Receives worklist item panels that extenders add as tabs.
 */
public interface TodoPanelInterfaceContainer {

    /**
     * Add a worklist item panel in a tab.
     */
    void addTodoPanel(TodoPanelInterface todoPanel);
}
