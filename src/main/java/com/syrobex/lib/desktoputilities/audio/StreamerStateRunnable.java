package com.syrobex.lib.desktoputilities.audio;

/**
 * The sort of object sent to a StreamerStateProvider. This is pretty much just
 * a runnable.
 */
public interface StreamerStateRunnable {

    /** Runs the runnable */
    public void run(StreamerState state);
}
