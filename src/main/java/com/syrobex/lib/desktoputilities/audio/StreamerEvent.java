package com.syrobex.lib.desktoputilities.audio;

/**
 * Streamer event
 *
 */
public class StreamerEvent implements Dispatchable {

    private final EventType mEventType;

    private final boolean mPlaying;

    private final boolean mRecording;

    /** The length of the streamer when the event was fired */
    private final long mLength;

    /** The position of the streamer when the event was fired */
    private final long mPosition;

    /**
     * @param eventType
     *            the event type
     * @param length
     *            the length of the streamer
     * @param playing
     *            the playing state
     * @param recording
     *            the recording state
     * @param position
     *            the position of the playing head
     */
    public StreamerEvent(EventType eventType, boolean playing, boolean recording, long length, long position) {
        // All fields are final, so an event is an immutable snapshot taken when it is fired.
        mEventType = eventType;
        mPlaying = playing;
        mRecording = recording;
        mLength = length;
        mPosition = position;
    }

    @Override
    public String getMethodName() {
        // The returned name selects which StreamerStateListener method the event is dispatched to.
        return mEventType.getMethodName();
    }

    /**
     * @return the total length of the streamer
     */
    public long getLength() {
        return mLength;
    }

    /**
     * @return the position when this state was fired
     */
    public long getPosition() {
        return mPosition;
    }

    /**
     * @return the playing state
     */
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * @return the recording state
     */
    public boolean isRecording() {
        return mRecording;
    }

    /** Returns the event type */
    public EventType getEventType() {
        return mEventType;
    }

    /**
     * Type of the streamer event (record/play)
     */
    public enum EventType {
        /** Record state changed */
        RECORD_STATE("recordStateChanged"),
        /** Play state changed */
        PLAY_STATE("playStateChanged"),
        /** Position changed */
        POSITION_CHANGED("positionChanged"),
        /** Streaming buffer has been changed */
        STREAM_BUFFER_CHANGED("streamBufferChanged");

        /**
         * Creates a new StreamerEvent type
         *
         * @param methodName
         *            the method name
         */
        private EventType(String methodName) {
            // Each name must match a StreamerStateListener method exactly, e.g. RECORD_STATE maps
            // to recordStateChanged.
            mMethodName = methodName;
        }

        /** The method name to run */
        private final String mMethodName;

        /**
         * @return the method name to run
         */
        public String getMethodName() {
            return mMethodName;
        }
    }
}
