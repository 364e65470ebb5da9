/*
 * Specializes the shared local state tracker for transcription work without adding behaviour: the
 * tracked-state limit, time source and action listeners go straight to the superclass.
 */
package com.syrobex.twl.localstate;

import TimeUtilities.TimeProvider;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.localstate.DefaultLocalStateTracker;

public class DefaultLocalTranscriptionStateTracker extends DefaultLocalStateTracker implements LocalTranscriptionStateTracker {

    public DefaultLocalTranscriptionStateTracker(int trackedStateLimit, TimeProvider timeProvider,
                                                 ImmutableList actionListeners) {
        super(trackedStateLimit, timeProvider, actionListeners);
    }

}
