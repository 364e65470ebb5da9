/*
 * Exposes playback state, stopping, looping and a TimeSource model.
 */
package MelvaVo;

public interface MediaPlayerHandle {

    long getDuration();

    boolean isPlaying();

    void stop();

    boolean isReady();

    void setLooping(boolean shouldLoop);

    TimeSource getModel();

}
