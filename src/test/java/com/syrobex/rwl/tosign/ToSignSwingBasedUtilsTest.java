/*
 * Calls the static helpers createUwii and getLeadingOrder with orders A, B and C of one patient,
 * and checks which accession number leads and which are linked. Each workflow item carries an
 * accession number and the patient id PID that createOrder gives to every order.
 */
package com.syrobex.rwl.tosign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A report to sign covers linked orders: the order of the signing item leads, the others are
 * signed with it.
 */
class ToSignSwingBasedUtilsTest {

    /**
     * Sets only the accession number and a patient with id PID, the two values a WorkflowItemId
     * carries.
     */
    private static WorklistOrder createOrder(String accessionNumber) {
        WorklistPatient patient = new WorklistPatient();
        patient.setProperty(WorklistPatient.PatientId, "PID");
        WorklistOrder order = new WorklistOrder();
        order.setProperty(WorklistOrder.AccessionNumber, accessionNumber);
        order.setProperty(WorklistOrder.Patient, patient);
        return order;
    }

    private final List orders = List.of(createOrder("A"), createOrder("B"), createOrder("C"));

    @Test
    void theSigningItemsOrderLeadsTheLinkedOnes() {
        // Item B matches the second order. B leads, and A and C become its linked accession
        // numbers, in no particular order since the result is compared as a set.
        UniversalWorkflowItemId id = ToSignSwingBasedUtils.createUwii(List.of(new WorkflowItemId("B", "PID")), orders);

        assertEquals("B", id.getAccessionNumber());
        assertEquals(ImmutableSet.of("A", "C"), id.getLinkedAcccessionNumbers());
        assertEquals("B", ToSignSwingBasedUtils.getLeadingOrder(List.of(new WorkflowItemId("B", "PID")), orders)
                .getAccessionNumber());
    }

    @Test
    void withoutAMatchingItemTheFirstOrderLeadsAlone() {
        // With an unmatched item, or with no item at all, order A leads and the linked set is
        // empty. B and C are not attached in either case.
        UniversalWorkflowItemId unmatched = ToSignSwingBasedUtils.createUwii(List.of(new WorkflowItemId("X", "PID")), orders);
        UniversalWorkflowItemId noItems = ToSignSwingBasedUtils.createUwii(Collections.EMPTY_LIST, orders);

        assertEquals("A", unmatched.getAccessionNumber());
        assertEquals(ImmutableSet.of(), unmatched.getLinkedAcccessionNumbers());
        assertEquals("A", noItems.getAccessionNumber());
        assertEquals(ImmutableSet.of(), noItems.getLinkedAcccessionNumbers());
    }
}
