/*
 * Sorts LocalState values into categories: already dictated, unstarted, resumable and in
 * transition. Each test works either on a state directly or on the state a tracker holds for an
 * order id. Every method first checks that there are still thirteen states, so adding a state
 * makes them all throw until the groupings are re-examined.
 */
package com.syrobex.rwl.localstate;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorkflowItemId;

public class LocalStateTrackerUtilities {
    /**
     * This is a raw set, matched with equals, so a null state from the tracker simply gives false.
     */
    private static final ImmutableSet TRANSITION_LOCAL_STATES = ImmutableSet.of(LocalState.TRANSFERRING, LocalState.ADDENDUM_TRANSFERRING,
            LocalState.ADDENDUM_TRANSFERRING_DRAFT, LocalState.TRANSFERRING_DRAFT, LocalState.CANCEL_PENDING);

    public static boolean isAlreadyDictated(LocalOrderStateTracker orderStateTracker, WorkflowItemId orderId) {
        LocalState.checkExpectedStates(13);
        return isAlreadyDictated(orderStateTracker.getLocalState(orderId));
    }

    public static boolean isAlreadyDictated(LocalState localState) {
        LocalState.checkExpectedStates(13);
        // True for DONE, TRANSFERRING and all six addendum states. False for null, DICTATING,
        // PARKED, LONG_TERM_PARKED, TRANSFERRING_DRAFT and CANCEL_PENDING.
        return localState == LocalState.DONE
                || localState == LocalState.TRANSFERRING
                || localState == LocalState.ADDENDING
                || localState == LocalState.ADDENDUM_PARKED
                || localState == LocalState.ADDENDUM_TRANSFERRING
                || localState == LocalState.ADDENDUM_TRANSFERRING_DRAFT
                || localState == LocalState.ADDENDUM_LONG_TERM_PARKED
                || localState == LocalState.ADDENDUM_DONE;
    }

    public static boolean isUnstarted(final LocalState localState) {
        LocalState.checkExpectedStates(13);
        // Null means the tracker holds no state for the order; CANCEL_PENDING is treated the same
        // way.
        return localState == null || localState == LocalState.CANCEL_PENDING;
    }

    @SuppressWarnings("PMD.BooleanGetMethodName")
    public static boolean isResumable(LocalState localState) {
        LocalState.checkExpectedStates(13);
        // For example, LONG_TERM_PARKED gives true while PARKED gives false. DONE and
        // ADDENDUM_DONE count as resumable even though they also count as already dictated.
        return isUnstarted(localState)
                || localState == LocalState.LONG_TERM_PARKED
                || localState == LocalState.ADDENDUM_LONG_TERM_PARKED
                || localState == LocalState.DONE
                || localState == LocalState.ADDENDUM_DONE;
    }

    public static boolean isTransitionState(LocalOrderStateTracker orderStateTracker, WorkflowItemId orderId) {
        LocalState.checkExpectedStates(13);
        return TRANSITION_LOCAL_STATES.contains(orderStateTracker.getLocalState(orderId));
    }
}
