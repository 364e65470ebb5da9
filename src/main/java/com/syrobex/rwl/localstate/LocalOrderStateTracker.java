/*
 * Fixes the generic tracker to workflow item ids and LocalState values. It also supplies a no-op
 * instance for code that needs a tracker when none is configured.
 */
package com.syrobex.rwl.localstate;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.desktoputilities.localstate.LocalStateListener;
import com.syrobex.lib.desktoputilities.localstate.LocalStateTracker;

public interface LocalOrderStateTracker extends LocalStateTracker<WorkflowItemId, LocalState> {

    /**
     * Every lookup returns null, and every write or listener call is ignored. Under
     * LocalStateTrackerUtilities, a null state counts as unstarted and resumable, and as neither
     * already dictated nor in transition.
     */
    LocalOrderStateTracker NULL_INSTANCE = new LocalOrderStateTracker() {
        @Override
        public LocalState getLocalState(final WorkflowItemId orderId) {
            return null;
        }

        @Override
        public void setLocalState(final WorkflowItemId orderId, final LocalState newLocalState) {
            //do nothing
        }

        @Override
        public void addListener(final LocalStateListener listener) {
            //do nothing
        }

        @Override
        public void addWeakListener(final LocalStateListener listener) {
            //do nothing
        }

        @Override
        public void removeListener(final LocalStateListener listener) {
            //do nothing
        }
    };
}
