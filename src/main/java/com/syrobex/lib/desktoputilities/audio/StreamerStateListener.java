package com.syrobex.lib.desktoputilities.audio;

/**
 * Listens to events from the StreamerState
 *
 */
public interface StreamerStateListener {

    /**
     * @param event
     *            a record state changed event
     */
    public void recordStateChanged(StreamerEvent event);

    /**
     * @param event
     *            a play state changed event
     */
    public void playStateChanged(StreamerEvent event);

    /**
     * @param event
     *            a position changed event
     */
    public void positionChanged(StreamerEvent event);

    /**
     * @param event
     *            a streaming buffer changed event
     */
    void streamBufferChanged(StreamerEvent event);

}
