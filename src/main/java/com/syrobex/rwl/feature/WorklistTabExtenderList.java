/*
 * Fans one tab-extension call out to a list of extenders so that several can stand where one is
 * expected. Each extender gets the same builder parameters and container, in list order.
 */
package com.syrobex.rwl.feature;

import com.google.common.collect.ImmutableList;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;

import java.util.Iterator;

/**
 * A {@code WorklistTabExtender} that combines the results of a list of
 * {@code WorklistTabExtender}s
 */
public class WorklistTabExtenderList implements WorklistTabExtender {
    /**
     * Raw list, so each element is cast when it is used. An empty list makes extendTodoTabbedPane
     * do nothing.
     */
    private final ImmutableList mExtenders;

    public WorklistTabExtenderList(ImmutableList extenders) {
        mExtenders = extenders;
    }

    @Override
    public void extendTodoTabbedPane(WorklistPanelBuilderParameters builderParameters,
        TodoPanelInterfaceContainer todoPanelInterfaceContainer) {
        for (Iterator iterator = mExtenders.iterator(); iterator.hasNext();) {
            // An element that is not a WorklistTabExtender fails here with a ClassCastException,
            // and the extenders after it are not called.
            WorklistTabExtender extender = (WorklistTabExtender) iterator.next();
            extender.extendTodoTabbedPane(builderParameters, todoPanelInterfaceContainer);
        }
    }

}
