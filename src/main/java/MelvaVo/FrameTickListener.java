/*
 * A single no-argument callback; CinePlayer registers one to advance playback on each tick.
 */
package MelvaVo;

public interface FrameTickListener
{
    public void tick();
}
