/*
 * Callbacks from the preview panel for three events: its list of worklist orders being replaced,
 * one patient order being chosen, and a failed patient order fetch. The built-in constant
 * implements all three with empty bodies.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.datamodels.worklist.WorklistOrder;

import java.util.List;

public interface PreviewPanelListener {
    /* null object to prevent null checks */
    PreviewPanelListener NULL_PREVIEWPANEL_LISTENER = new PreviewPanelListener() {
        @Override
        public void listOfWorklistOrdersUpdated(final List worklistOrders) {
            return;
        }

        @Override
        public void patientOrderSelected(final WorklistOrder worklistOrder) {
            return;
        }

        @Override
        public void patientOrderFetchFailed() {
            return;

        }
    };

    void listOfWorklistOrdersUpdated(List worklistOrders);

    void patientOrderSelected(WorklistOrder worklistOrder);

    void patientOrderFetchFailed();

}
