/*
 * Specializes the generic local state tracker for workflow item ids and LocalState values, passing
 * every setting straight to the base class.
 */
package com.syrobex.rwl.localstate;

import TimeUtilities.TimeProvider;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.desktoputilities.localstate.DefaultLocalStateTracker;

public class DefaultLocalOrderStateTracker extends DefaultLocalStateTracker<WorkflowItemId, LocalState> implements LocalOrderStateTracker {

    public DefaultLocalOrderStateTracker() {
        // The defaults are a threshold of 60000, the default time provider, and DONE as the only
        // state that expires automatically.
        this(60000L, TimeProvider.DEFAULT, ImmutableList.of(LocalState.DONE));
    }

    public DefaultLocalOrderStateTracker(long expirationThreshold, TimeProvider timeProvider, ImmutableList<LocalState> automaticExpirationStates) {
        super(expirationThreshold, timeProvider, automaticExpirationStates);
    }
}
