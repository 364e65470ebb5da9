/*
 * States used both as controller sources and as the local state in AbstractPlayback, which starts
 * at NONE.
 */
package MelvaVo;

public enum PlaybackState {
    PLAY,
    STOP,
    NONE,
    PAUSE
}
