package com.syrobex.lib.desktoputilities.audio;

/**
 * List of sound streamer types
 *
 */
public enum SoundStreamerType {
    /** Sound player type */
    PLAYER,
    /** Sound recorder type */
    RECORDER,
    /**
     * No-op sound streamer, streams neither from the line to the stream nor
     * vice-versa
     */
    NULL_SOUND_STREAMER
}
