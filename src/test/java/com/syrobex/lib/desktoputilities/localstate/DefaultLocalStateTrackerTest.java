/*
 * Checks that the local state tracker tells every listener of a change even when one of them
 * removes itself while being told, and that the new state is stored.
 */
package com.syrobex.lib.desktoputilities.localstate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import TimeUtilities.TimeProvider;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Listeners of the local state tracker may add or remove listeners while they are told of a change.
 */
class DefaultLocalStateTrackerTest {

    @Test
    void listenerRemovingItselfDuringNotificationDoesNotAbortTheChange() {
        // The time provider always returns 0, so nothing asserted here depends on the clock.
        final DefaultLocalStateTracker tracker = new DefaultLocalStateTracker(1000L, new TimeProvider() {
            public long getCurrentTime() {
                return 0L;
            }
        }, ImmutableList.of());
        final List<Object> seen = new ArrayList<>();
        tracker.addListener(new LocalStateListener() {
            public void stateChanged(LocalStateEvent event) {
                seen.add("first");
                // Removing this listener during the call must neither skip the second listener nor
                // stop the state from being set.
                tracker.removeListener(this);
            }
        });
        tracker.addListener(new LocalStateListener() {
            public void stateChanged(LocalStateEvent event) {
                seen.add("second");
            }
        });

        tracker.setLocalState("order", "DICTATING");

        assertEquals(List.of("first", "second"), seen);
        assertEquals("DICTATING", tracker.getLocalState("order"));
    }
}
