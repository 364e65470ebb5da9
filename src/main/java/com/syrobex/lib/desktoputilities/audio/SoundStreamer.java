package com.syrobex.lib.desktoputilities.audio;

import javax.sound.sampled.LineUnavailableException;

/**
 * Streams a given sound to an audio output
 */
public interface SoundStreamer {

    /**
     * @throws LineUnavailableException
     *             if an exception occurs while activating the streamer
     */
    void activate() throws LineUnavailableException;

    /** If true, start the streamer streaming */
    void setStreaming(final boolean stream);

    /** Closes down the recorder - once in the closed state is closed forever */
    void close();

    /**
     * Sets the current position (in bytes) relative to the beginning of the
     * stream
     */
    void setPosition(final long position);

    /**
     * Returns the current position (in bytes) relative to the beginning of the
     * stream. If do not have any sounds - returns 0.
     *
     * If sound streaming started (i.e. there is a line to get data from),
     * returns 0, but the streamer state may contain -1
     */
    long getPosition();

    /** Returns the type of this streamer */
    SoundStreamerType getType();

    /** Returns true if streaming */
    boolean isStreaming();

    /** Stops streaming */
    void stop();

    /**
     * Returns the current state of the audio buffer associated with this sound
     * streamer. If it changed from the last call of this method.
     */
    AudioBuffer getAudioBuffer();

    /**
     * Sets the observer to the streamer (this observer is notified when stream
     * state changes status and/or position changes).
     * <p>
     * The default observer is a no-op observer.
     */
    void setObserver(StreamObserver observer);

    /**
     * Returns the stream observer set for this streamer (see
     * {@link SoundStreamer#setObserver(StreamObserver)} for details).
     */
    StreamObserver getObserver();
}
