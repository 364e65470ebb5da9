package com.syrobex.lib.desktoputilities.audio;

/**
 * Utilities to operate the streamer state with a single lock (that is, the lock
 * of the streamer state)
 *
 */
public class StreamerStateUtilities {

    /**
     * Goes to the start of the streamer if playing starts at the end, then sets
     * the play state
     */
    public static void goToStartOnPlay(final StreamerState state, final boolean playing) {
        state.invokeWithLock(new Runnable() {
            @Override
            public void run() {
                // Only a play request at exactly the end rewinds to 0; stopping never moves the
                // position.
                if (playing && state.getPosition() == state.getLength()) {
                    state.setPosition(0);
                }

                state.setPlay(playing);
            }
        });
    }

    /** Stops the streamer by setting all of its 'play' settings to false */
    public static void stopStreamer(StreamerState state) {
        // The three setters are not under invokeWithLock, so other threads can see partial updates
        // between them.
        state.setRecord(false);
        state.setPlay(false);
        state.setScrub(ScrubState.OFF);
    }
}
