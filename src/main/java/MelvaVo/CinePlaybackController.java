/*
 * Drives cine playback of a PlaybackState: playing or stopped, loop mode, direction, speed,
 * current frame and duration. Listeners are added and removed as ValueTargets.
 */
package MelvaVo;

public interface CinePlaybackController {

    /**
     * The top playback speed shared by every implementation; the interface itself does not clamp
     * what setSpeed is given.
     */
    double MAX_SPEED = 4.0;

    void setDuration(long duration);

    boolean supports(PlaybackState source);

    PlaybackState getSource();

    void setSource(PlaybackState source);

    boolean isPlaying();

    void setPlaying(boolean playing);

    LoopMode getMode();

    void setMode(LoopMode mode);

    double getSpeed();

    void setSpeed(double speed);

    int getFrameIndex();

    void setFrameIndex(int frameIndex);

    long getDuration();

    double getFrameRate();

    boolean isComplete();

    void addListener(ValueTarget listener);

    void removeListener(ValueTarget listener);

    void start();

    void setReversed(boolean reversed);

    boolean isReversed();

    void stop();

    void setResetPosition(boolean resetPosition);

    boolean isBusy();
}
