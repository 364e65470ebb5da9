package MelvaVo;

/**
 * What a cine player is asked to do, and the state it is in: play, hold at the current frame, or stop.
 */
public enum PlaybackAction {
    PLAY,
    SUSPEND,
    STOP
}
