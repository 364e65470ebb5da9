package com.syrobex.lib.desktoputilities.audio;

/**
 * Observer that is notified when streaming state / player position changes.
 *
 * The current position is getting changed during the streaming state change so
 * it's good to implement the observer as simple as possible and is delegating
 * all of the processing in a separate thread.
 */
public interface StreamObserver {

    /** State of the streamer has been changed */
    void streamStateChanged();

    /**
     * Call when a position of the play head has been changed; this method is
     * called pretty often: beginning of streaming, stop streaming, each time we
     * are advancing (granularity is implementation specific), when
     * fast-forwarding, rewinding, changed current position
     */
    void positionChanged();

}
