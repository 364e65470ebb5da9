/*
 * Lists the local dictation states an order can be in, each with the display name that toString
 * returns. It also provides a count guard that code reasoning over every state calls, so it fails
 * once states are added or removed.
 */
package com.syrobex.rwl.localstate;

public enum LocalState {
    CANCEL_PENDING("Cancel Pending"),
    DICTATING("Dictating"),
    PARKED("Parked"),
    @SuppressWarnings("PMD.BooleanGetMethodName")
    LONG_TERM_PARKED("Long Term Parked"),
    TRANSFERRING("Transferring"),
    TRANSFERRING_DRAFT("Transferring Draft"),
    DONE("Done"),
    ADDENDING("Addending"),
    ADDENDUM_PARKED("Addendum Parked"),
    ADDENDUM_LONG_TERM_PARKED("Addendum Long Parked"),
    ADDENDUM_TRANSFERRING("Transferring Addendum"),
    ADDENDUM_TRANSFERRING_DRAFT("Transferring Addendum Draft"),
    @Deprecated ADDENDUM_DONE("Addendum Done");

    private final String mStateName;

    LocalState(String stateName) {
        mStateName = stateName;
    }

    @Override
    public String toString() {
        return mStateName;
    }

    @SuppressWarnings({"PMD.SystemPrintln", "PMD.PreserveStackTrace"})
    public static void checkExpectedStates(int expectedStateCount) {
        if (LocalState.values().length != expectedStateCount) {
            throw new IllegalStateException("Re-evaluate this code to take into account the new states.");
        }
    }
}
