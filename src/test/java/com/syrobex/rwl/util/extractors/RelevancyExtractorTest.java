/*
 * Marks one of a patient's two prior orders relevant through RelevancyMutator, then reads both
 * orders back with RelevancyExtractor over the same PatientOrdersModel. The model obtains its
 * relevant prior manager from a provider that returns one shared DefaultRelevantPriorManager for
 * any order id. The value the mutator writes is therefore the value the extractor reads.
 */
package com.syrobex.rwl.util.extractors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.todo.previewpanel.PatientOrdersModel;
import com.syrobex.rwl.util.mutators.RelevancyMutator;
import com.syrobex.worklist.integration.DefaultRelevantPriorManager;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The relevancy of a patient's prior order, as its table's Relevant column shows and sets it: in
 * the relevant prior manager of the active order.
 */
class RelevancyExtractorTest {

    /**
     * Builds an order with the given accession number and a patient whose id is "PID", the same id
     * the shared manager is created with.
     */
    private static WorklistOrder createOrder(String accessionNumber) {
        WorklistPatient patient = new WorklistPatient();
        patient.setProperty(WorklistPatient.PatientId, "PID");
        WorklistOrder order = new WorklistOrder();
        order.setProperty(WorklistOrder.AccessionNumber, accessionNumber);
        order.setProperty(WorklistOrder.Patient, patient);
        return order;
    }

    @Test
    void aPriorSetRelevantIsExtractedAsRelevant() {
        final RelevantPriorManager manager = new DefaultRelevantPriorManager("PID");
        final WorklistOrder prior = createOrder("P1");
        final WorklistOrder other = createOrder("P2");
        final PatientOrdersModel model = new PatientOrdersModel(new RelevantPriorManagerProvider() {
            // Ignores the order id and always returns the one manager, so the mutator and the
            // extractor work on the same state.
            public RelevantPriorManager getRelevantPriorManager(OrderId orderId) {
                return manager;
            }

            // Removal does nothing, so the shared manager is still in place when the extractor
            // queries it.
            public void removeRelevantPriorManager(OrderId orderId) {}
        }, null, Arrays.asList(prior, other), LinkedOrderPredicate.NEVER_LINKED);
        // The cast makes the call bind to a setValue whose first parameter accepts an Object.
        new RelevancyMutator(model).setValue((Object) prior, Boolean.TRUE);

        final RelevancyExtractor extractor = new RelevancyExtractor(model);
        assertEquals(Boolean.TRUE, extractor.extractValue(prior));
        // The other order was never set, so it must read as FALSE rather than null.
        assertEquals(Boolean.FALSE, extractor.extractValue(other));
    }
}
