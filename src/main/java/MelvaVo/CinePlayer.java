/*
 * Drives cine playback of a frame stack. The ViewSelection timer calls back on each tick, and
 * while the state is PLAY each tick steps the CineView one frame forward or backward, wraps or
 * bounces at the ends, and queues up to three frames ahead for prefetch. setSource switches
 * between PLAY and STOP: on play it resets timing, counters and the view, and on stop it disables
 * the view. Speed is stored in the timer as whole milliseconds per frame, and lastFrameTime is
 * compared against it to choose close or refresh on the view. Listeners receive every state,
 * speed, mode and frame change through setValue.
 */
package MelvaVo;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CinePlayer implements CinePlaybackController
{
    /**
     * Fraction of the frame interval below which the measured frame time counts as lagging; for a
     * 40 ms interval the threshold is 36 ms.
     */
    private static final double LAG_RATIO = 0.9;
    private static final int LOOKAHEAD_FRAMES = 3;

    public static final long NANOS_PER_MILLI= 1000000;

    private final CineView cineView;
    /**
     * When false, playback holds once the view reports ready instead of going on; when true, each
     * such pass increments loopCount.
     */
    private final boolean loop;
    private final ViewSelection frameTimer;

    private PlaybackState playState = PlaybackState.STOP;
    private LoopMode loopMode = LoopMode.LOOP;

    private boolean displayed = true;
    private boolean stopRequested = false;
    private boolean resetPosition = false;
    private boolean enabled = false;
    
    
    private boolean forward = true;

    private List<ValueTarget> listeners = new ArrayList<ValueTarget>();

    
    
    /**
     * Counts the ticks on which the view was ready while looping; it is set to zero when play
     * starts and is read through getDuration.
     */
    private long loopCount;
    private final FrameRateCalculator fpsCounter = new FrameRateCalculator();

    /**
     * In milliseconds, or -1 until setDuration records the first value after a reset.
     */
    private double lastFrameTime = -1;
    
    /**
     * Constructs a new cine play.
     */
    public CinePlayer(CineView cineView, boolean loop, ViewSelection selection)
    {
        this.cineView = cineView;
        this.loop = loop;
        this.frameTimer = selection;
        // Each timer tick ends in advanceFrame through the static advance helper; advanceFrame
        // returns at once unless the state is PLAY.
        frameTimer.addListener(createFrameTask());
        initFrameSource();
    }

    /** {@inheritDoc} */
    @Override
    public void setDuration(long nanos)
    {
    	fpsCounter.addTimestamp(System.currentTimeMillis());
    	
    	// Only the first call after resetTiming sets the baseline, for example 40000000 nanos
    	// becomes 40.0 ms; later calls only feed the frame rate counter.
    	if ( lastFrameTime < 0 )
        	lastFrameTime = nanos / 1000000.0;
    }
    
    private void initFrameSource()
    {
        ValueSnapshot snapshot = new ValueSnapshot()
        {
            @Override
            public Object snapshot()
            {
                // The renderer reads the measured frame rate as a Double while playing and gets
                // null otherwise.
                if (!hasValue())
                    return null;
                return new Double(getFrameRate());
            }

            @Override
            public boolean hasValue()
            {
                return supports(PlaybackState.PLAY);
            }
        };
        cineView.setRenderer(snapshot);
    }

    private void updateFrameSource()
    {
    	// Example: a 40 ms selection gives a 36 ms threshold, so a lastFrameTime of 30 closes the
    	// view and one of 40 refreshes it. Right after a reset, the value -1 closes it for any
    	// non-negative selection.
    	if ( lastFrameTime < frameTimer.getSelection() * LAG_RATIO )
    		cineView.close();
    	else
    		cineView.refresh();
    }
    
    
    
    private void advanceFrame()
    {
        if (!supports(PlaybackState.PLAY))
        {
            return;
        }
        
        
        // Playback stops itself, and notifies listeners, once the view is no longer locked.
        if (!cineView.isLocked())
        {
            setSource(PlaybackState.STOP);
            return;
        }

        if (cineView.isReady())
        {
            // Without looping, the tick does nothing more and the state stays PLAY.
            if (!loop)
            {
                return;
            }

            ++loopCount;
        }

        updateFrameSource();

        // Example: at frame 9 of 10 moving forward, the candidate 10 is outside the view, so
        // reverseDirection picks the next frame.
        StackPositionIndex frame = cineView.getCurrent().offset(forward ? 1 : -1);
        
        if (cineView.contains(frame))
        {
            cineView.selectItem(frame);
        }
        else
        {
            reverseDirection();
        }

        prefetchFrames(cineView.getCurrent());
                
    }

    private void prefetchFrames(StackPositionIndex current)
    {
        List<StackPositionIndex> frames = Lists.newArrayList();
        int direction = forward ? 1 : -1;
        // Candidates outside the view are skipped without wrapping: at frame 5 of 8 moving
        // forward, only frames 6 and 7 are queued.
        for (int i = 1; i <= LOOKAHEAD_FRAMES; ++i) {
            StackPositionIndex frame = current.offset(direction * i);
            if (cineView.contains(frame)) {
                frames.add(frame);
            }
        }

        cineView.setItems(frames);
    }

    private void reverseDirection()
    {
        // LOOP jumps to the opposite end. BOUNCE flips the direction and steps one frame the other
        // way, so frame 9 of 10 moves to 8. Any other mode throws.
        if (loopMode == LoopMode.LOOP)
        {
            if (forward)
            {
                goToFrame(0);
            }
            else
            {
                goToFrame(cineView.getCount() - 1);
            }
        }
        else if (loopMode == LoopMode.BOUNCE)
        {
            forward = !forward;
            goToFrame(cineView.getCurrent().getPosition() + (forward ? 1 : -1));
        }
        else
        {
            throw new IllegalStateException("Illegal cine loop mode");
        }    
    }

    private void goToFrame(int frame)
    {
        cineView.selectItem(new StackPositionIndex(frame));
    }

    @Override
    public boolean supports(PlaybackState state)
    {
        return playState == state;
    }

    @Override
    public PlaybackState getSource()
    {
        return playState;
    }

    @Override
    public boolean isPlaying()
    {
        return displayed;
    }

    @Override
    public void setPlaying(boolean b)
    {
        // Passing false also makes playback step backward, since the direction and the displayed
        // flag share this setter.
        forward = b;
        displayed = b;
    }

    @Override
    public LoopMode getMode()
    {
        return loopMode;
    }

    @Override
    public void setMode(LoopMode mode)
    {
        if (loopMode == mode)
        {
            return;
        }
        loopMode = mode;
        notifyModeChanged(mode);
    }

    @Override
    public double getSpeed()
    {
        // Inverse of setSpeed: a 40 ms selection reads back as 25 frames per second.
        return 1000 / frameTimer.getSelection();
    }

    @Override
    public void setSpeed(double speed)
    {
        // keep milliseconds per frame
        int i = ((int) (1000 / speed));
        // The cast truncates, so a speed of 30 stores 33 ms and a speed of 0 gives
        // Integer.MAX_VALUE. The timer is touched only when the value changes, but listeners hear
        // the new speed either way.
        if (i != frameTimer.getSelection())
        {
            frameTimer.setSelection(i);
        }

        notifySpeedChanged(speed);
    }

    @Override
    public int getFrameIndex()
    {
        return cineView.getCurrent().getPosition();
    }

    @Override
    public void setFrameIndex(int i)
    {
        // Listeners are told the requested index even when seekToFrame ignores it because it is
        // unchanged or out of range.
        seekToFrame(i);

        notifyFrameChanged(i);
    }
        
    
    @Override
    public long getDuration()
    {
        return loopCount;
    }

    @Override
    public double getFrameRate()
    {
        return fpsCounter.getRate();
    }

    @Override
    public boolean isComplete()
    {
        return loop;
    }

    private FrameTickListener createFrameTask() {
        return new FrameTickListener()
        {
            @Override
            public void tick()
            {
                CinePlayer.advance(CinePlayer.this);
            }
        };
    }

        
    private void resetPlayback()
    {
        // Order matters here: clearing lastFrameTime first makes the following updateFrameSource
        // close the view and lets the next setDuration set a new baseline.
        resetTiming();

        updateFrameSource();

        fpsCounter.reset();
        
        loopCount = 0;

        frameTimer.refresh();

        cineView.apply();

        // A reset starts again from the first frame.
        if (resetPosition)
        {
            seekToFrame(0);
        }
    }

    private void resetTiming()
    {
        lastFrameTime = -1;
        cineView.close();
        cineView.clearAll();
    }

    private void stopPlayback()
    {
        frameTimer.reset();
        cineView.setEnabled(false);
        cineView.close();
        cineView.update();
        cineView.reload();
    }

    private void seekToFrame(int i)
    {
        // No selection is made when the view is already at that frame, and an index the view does
        // not contain is ignored without error.
        if (i == cineView.getCurrent().getPosition()) {
            return;
        }

        StackPositionIndex frame = new StackPositionIndex(i);
        if (cineView.contains(frame))
        {
            cineView.selectItem(frame);
        }
    }

    @Override
    public void setSource(PlaybackState state)
    {
        // A request for the current state does nothing and notifies no one.
        if (state == playState) {
            return;
        }

        playState = state;

        if (playState == PlaybackState.PLAY)
        {
            resetPlayback();
        }
        else if (playState == PlaybackState.STOP)
        {
            stopPlayback();
        }

        notifyStateChanged(state);
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CinePlayer");

        sb.append(" - ").append("Playstate=[").append(playState).append("]");
        // Prints getSpeed as the frame rate, for example CinePlayer - Playstate=[PLAY]
        // Framerate=[25.0] LoopMode=[LOOP].
        sb.append(" ").append("Framerate=[").append(getSpeed()).append("]");
        sb.append(" ").append("LoopMode=[").append(getMode()).append("]");

        return sb.toString();
            
    }

    @Override
    public void setReversed(boolean b)
    {
    	enabled = b;
    	cineView.setEnabled( b );
    }

    @Override
    public void stop()
    {
    	stopRequested = true;
    }

    @Override
    public boolean isReversed()
    {
    	// Reports whether stop has been called; the flag is only ever set to true.
    	return stopRequested;
    }

    @Override
    public void setResetPosition(boolean b)
    {
        resetPosition = b;
    }

    /**
     * The value last passed to setReversed, which enables or disables the view.
     */
    @Override
    public boolean isBusy()
    {
        return enabled;
    }

    @Override
    public void start()
    {
        // If the state is already STOP, setSource returns early and stopPlayback does not run, so
        // only the selection is cleared.
        setSource( PlaybackState.STOP );
        cineView.clearSelection();
    }

    @Override
    public void addListener(ValueTarget valueTarget)
    {
        listeners.add(valueTarget);
    }

    @Override
    public void removeListener(ValueTarget valueTarget)
    {
        listeners.remove(valueTarget);
    }

    private void notifyStateChanged(PlaybackState state)
    {
        // The copy lets a listener add or remove listeners during notification without
        // ConcurrentModificationException. Every notifier uses setValue, so targets tell changes
        // apart by runtime type: PlaybackState, Double, LoopMode or Integer.
        for (ValueTarget t : new ArrayList<ValueTarget>(listeners))
        {
            t.setValue(state);
        }
    }

    private void notifySpeedChanged(double d)
    {
        for (ValueTarget t : new ArrayList<ValueTarget>(listeners))
        {
            t.setValue(d);
        }
    }

    private void notifyModeChanged(LoopMode mode)
    {
        for (ValueTarget t : new ArrayList<ValueTarget>(listeners))
        {
            t.setValue(mode);
        }
    }

    private void notifyFrameChanged(int i)
    {
        for (ValueTarget t : new ArrayList<ValueTarget>(listeners))
        {
            t.setValue(i);
        }
    }

    public static void advance(CinePlayer player) {
        player.advanceFrame();
    }

}
