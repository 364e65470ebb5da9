/*
 * Contract for finding a patient's prior orders and an order by accession number, with a
 * per-patient cache that can be checked and reset.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

public interface SearchStrategy {
    void searchForPriorOrders(String patientId, boolean reloadPriors, CompositeCallListener callback);

    TaskController searchForAccessionNumber(String accessionNumber, CallListener callback);

    void reset();

    boolean isCached(final String patientId);
}
