/*
 * Contract for running an item-count search over a list of filters and reporting through a
 * listener; NULL_INSTANCE ignores both calls.
 */
package com.syrobex.lib.desktoputilities.filtering;

import com.syrobex.lib.desktoputilities.engine.WorklistItemCountListener;

import java.util.List;

public interface ItemCountSearcher {
    ItemCountSearcher NULL_INSTANCE = new ItemCountSearcher() {
            public void setWorklistItemCountListener(WorklistItemCountListener worklistItemCountListener) {
            }

            public void performSearch(List filters) {
            }
    };

    void setWorklistItemCountListener(WorklistItemCountListener worklistItemCountListener);

    void performSearch(List filters);
}
