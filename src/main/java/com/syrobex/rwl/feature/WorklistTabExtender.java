package com.syrobex.rwl.feature;

import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;

/**
 * This interface allow extenders to add extra tabs in todo panel
 */
@SuppressWarnings({"checkstyle:VisibilityModifier", "checkstyle:HiddenField"})
public interface WorklistTabExtender {

    // Shared no-op instance that adds no tabs.
    WorklistTabExtender NULL_INSTANCE = new WorklistTabExtender() {
        @Override
        public void extendTodoTabbedPane(WorklistPanelBuilderParameters params, TodoPanelInterfaceContainer tabs) {
            // Extension point for worklist tab panel.
        }
    };

    // Extenders add any extra tabs through the container; adding none is allowed.
    void extendTodoTabbedPane(WorklistPanelBuilderParameters params, TodoPanelInterfaceContainer tabs);

}
