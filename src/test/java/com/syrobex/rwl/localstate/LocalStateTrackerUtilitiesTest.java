/*
 * Checks the LocalStateTrackerUtilities predicates over LocalState: which states count as already
 * dictated, which as unstarted or resumable, and how the state stored in a
 * DefaultLocalOrderStateTracker for one order feeds the tracker-based overloads.
 */
package com.syrobex.rwl.localstate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.worklist.WorkflowItemId;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The local dictation states that the transfer and the worklist rely on: which count as dictated,
 * unstarted, resumable or still synchronizing with the PACS.
 */
class LocalStateTrackerUtilitiesTest {

    private static final WorkflowItemId ORDER = new WorkflowItemId("ACC1", "PID1");

    @Test
    void dictatedStatesAreTheFinishedAndAddendumOnes() {
        Set dictated = EnumSet.of(LocalState.DONE, LocalState.TRANSFERRING, LocalState.ADDENDING,
                LocalState.ADDENDUM_PARKED, LocalState.ADDENDUM_TRANSFERRING, LocalState.ADDENDUM_TRANSFERRING_DRAFT,
                LocalState.ADDENDUM_LONG_TERM_PARKED, LocalState.ADDENDUM_DONE);
        // Walks every LocalState constant, so an added constant fails here unless the expected set
        // places it deliberately. The state's name labels any failure.
        for (LocalState state : LocalState.values()) {
            assertEquals(dictated.contains(state), LocalStateTrackerUtilities.isAlreadyDictated(state), state.name());
        }
        // The cast selects the LocalState parameter type, and a null state is not dictated.
        assertFalse(LocalStateTrackerUtilities.isAlreadyDictated((LocalState) null));
    }

    @Test
    void onlyUnstartedParkedLongTermOrDoneOrdersCanBeResumed() {
        // No state and CANCEL_PENDING both count as unstarted; DICTATING does not.
        assertTrue(LocalStateTrackerUtilities.isUnstarted(null));
        assertTrue(LocalStateTrackerUtilities.isUnstarted(LocalState.CANCEL_PENDING));
        assertFalse(LocalStateTrackerUtilities.isUnstarted(LocalState.DICTATING));
        // Resuming is allowed from LONG_TERM_PARKED and DONE, but not from PARKED or
        // TRANSFERRING_DRAFT.
        assertTrue(LocalStateTrackerUtilities.isResumable(LocalState.LONG_TERM_PARKED));
        assertTrue(LocalStateTrackerUtilities.isResumable(LocalState.DONE));
        assertFalse(LocalStateTrackerUtilities.isResumable(LocalState.PARKED));
        assertFalse(LocalStateTrackerUtilities.isResumable(LocalState.TRANSFERRING_DRAFT));
    }

    @Test
    void trackedTransfersAreTransitionStatesUntilDone() {
        DefaultLocalOrderStateTracker tracker = new DefaultLocalOrderStateTracker();
        // An order with no state set is not in transition.
        assertFalse(LocalStateTrackerUtilities.isTransitionState(tracker, ORDER));
        tracker.setLocalState(ORDER, LocalState.TRANSFERRING);
        assertTrue(LocalStateTrackerUtilities.isTransitionState(tracker, ORDER));
        assertTrue(LocalStateTrackerUtilities.isAlreadyDictated(tracker, ORDER));
        // TRANSFERRING counts both as in transition and as dictated. After DONE the order stays
        // dictated but is no longer in transition.
        tracker.setLocalState(ORDER, LocalState.DONE);
        assertFalse(LocalStateTrackerUtilities.isTransitionState(tracker, ORDER));
        assertTrue(LocalStateTrackerUtilities.isAlreadyDictated(tracker, ORDER));
    }
}
