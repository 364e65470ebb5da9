/*
 * Lists the scrub modes a streamer state holds; stopping a streamer resets its scrub state to OFF.
 */
package com.syrobex.lib.desktoputilities.audio;

/**
 * Scrubber state
 *
 */
public enum ScrubState {
    FAST_FORWARD, REWIND, OFF
}
