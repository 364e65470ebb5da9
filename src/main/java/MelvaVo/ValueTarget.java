/*
 * Receives playback state, speed, loop mode and frame index through four setValue overloads.
 */
package MelvaVo;

public interface ValueTarget
{
    public void setValue(PlaybackState playbackState);

    public void setValue(double speed);

    public void setValue(LoopMode loopMode);

    public void setValue(int frameIndex);
}
