/*
 * Builds the real state matchers from WorklistOrderUtils with a local state tracker and a proxied
 * data service whose user name is "me". It then runs OrderStateExtractor over orders holding one
 * requested procedure. For a given lock state, comparing the lock owner with "me" decides between
 * the user's own state and the state for others. The tracker, shared by the matchers and the
 * tests, can override what the order's PACS fields say.
 */
package com.syrobex.rwl.util.extractors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.DefaultLocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.WorklistDataServiceUser;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The state icon of a worklist order: the local dictation state first, then the PACS lock state
 * split by who holds the lock, then whether the report is signed.
 */
class OrderStateExtractorTest {

    /**
     * The same tracker instance is handed to the matchers, so setLocalState in a test changes what
     * the extractor reports for the same order.
     */
    private final DefaultLocalOrderStateTracker mTracker = new DefaultLocalOrderStateTracker();
    private final OrderStateExtractor mExtractor = new OrderStateExtractor(
            WorklistOrderUtils.getStateMatchers(createService("me"), mTracker));

    /**
     * Two nested proxies: the service answers only getUser, and the user answers only getUsername.
     * Any other call on either returns null.
     */
    private static WorklistDataService createService(final String username) {
        final WorklistDataServiceUser user = (WorklistDataServiceUser) Proxy.newProxyInstance(
                OrderStateExtractorTest.class.getClassLoader(), new Class[] {WorklistDataServiceUser.class},
                (p, m, args) -> m.getName().equals("getUsername") ? username : null);
        return (WorklistDataService) Proxy.newProxyInstance(OrderStateExtractorTest.class.getClassLoader(),
                new Class[] {WorklistDataService.class}, (p, m, args) -> m.getName().equals("getUser") ? user : null);
    }

    private static WorklistOrder createOrder(String accessionNumber, String lockState, String lockOwner) {
        WorklistPatient patient = new WorklistPatient();
        patient.setProperty(WorklistPatient.PatientId, "PID");
        WorklistRequestedProcedure procedure = new WorklistRequestedProcedure();
        procedure.setProperty(WorklistRequestedProcedure.LockState, lockState);
        // A null owner leaves the lock owner property unset, as for an order nobody holds.
        if (lockOwner != null) {
            procedure.setProperty(WorklistRequestedProcedure.LockOwner,
                    new WorklistUser(lockOwner, new WorklistPersonName("A", lockOwner)));
        }
        procedure.setProperty(WorklistRequestedProcedure.ScheduledProcedureStepList, Collections.EMPTY_LIST);
        WorklistOrder order = new WorklistOrder();
        order.setProperty(WorklistOrder.AccessionNumber, accessionNumber);
        order.setProperty(WorklistOrder.Patient, patient);
        order.setProperty(WorklistOrder.RequestedProcedureList, Collections.singletonList(procedure));
        return order;
    }

    private WorklistOrderState stateOf(WorklistOrder order) {
        return (WorklistOrderState) mExtractor.extractValue(order);
    }

    @Test
    void pacsLockStatesAreSplitByWhoHoldsTheLock() {
        // For dictate-reserved, the owner decides: "me" gives RESERVED and anyone else gives
        // RESERVED_BY_OTHERS. A transcribe-locked order held by a typist gives DICTATED, and a
        // transcribed order with no owner gives TO_SIGN.
        assertEquals(WorklistOrderState.TO_READ, stateOf(createOrder("A1", "dictatable", null)));
        assertEquals(WorklistOrderState.RESERVED, stateOf(createOrder("A2", "dictate-reserved", "me")));
        assertEquals(WorklistOrderState.RESERVED_BY_OTHERS, stateOf(createOrder("A3", "dictate-reserved", "other")));
        assertEquals(WorklistOrderState.READING_BY_OTHERS, stateOf(createOrder("A4", "dictate-locked", "other")));
        assertEquals(WorklistOrderState.LONG_TERM_PARKED, stateOf(createOrder("A5", "dictate-parked", "me")));
        assertEquals(WorklistOrderState.DICTATED, stateOf(createOrder("A6", "transcribe-locked", "typist")));
        assertEquals(WorklistOrderState.TO_SIGN, stateOf(createOrder("A7", "transcribed", null)));
    }

    @Test
    void ordersWithoutLockStateAreInProgressUntilTheirReportIsThere() {
        // With no lock state the order counts as IN_PROGRESS. Once a report with text is attached
        // it reads as SIGNED.
        WorklistOrder order = createOrder("B1", null, null);
        assertEquals(WorklistOrderState.IN_PROGRESS, stateOf(order));

        WorklistReport report = new WorklistReport();
        report.setProperty(WorklistReport.ReportText, "No acute findings.");
        order.setProperty(WorklistOrder.Report, report);
        assertEquals(WorklistOrderState.SIGNED, stateOf(order));
    }

    @Test
    void theLocalDictationStateOverridesThePacs() {
        WorklistOrder order = createOrder("C1", "dictate-locked", "me");
        // A dictate-locked order held by "me" reads READING while no local state is set.
        assertEquals(WorklistOrderState.READING, stateOf(order));

        // The id matches the order's accession number and patient id. TRANSFERRING then shows as
        // TRANSFERING and DONE as DICTATED, though the order still says dictate-locked.
        mTracker.setLocalState(new WorkflowItemId("C1", "PID"), LocalState.TRANSFERRING);
        assertEquals(WorklistOrderState.TRANSFERING, stateOf(order));
        mTracker.setLocalState(new WorkflowItemId("C1", "PID"), LocalState.DONE);
        assertEquals(WorklistOrderState.DICTATED, stateOf(order));
    }
}
