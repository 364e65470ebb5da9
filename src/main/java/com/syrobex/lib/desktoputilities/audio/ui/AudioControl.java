package com.syrobex.lib.desktoputilities.audio.ui;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Layouts.OverlapLayout;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.lib.desktoputilities.audio.AudioUtilities;
import com.syrobex.lib.desktoputilities.audio.ScrubState;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.desktoputilities.util.ui.GuiCacheUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.sound.sampled.AudioFormat;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicToggleButtonUI;
import javax.swing.plaf.metal.MetalSliderUI;

/**
 * Panel of play, record, slider-over-waveform, level meter and time label bound to one
 * StreamerState; must be built on the event dispatch thread.
 */
public class AudioControl extends JPanel {
    private static final int SAMPLE_TIME_MILLIS = 500; //1/2 second

    JToggleButton mRecordButton;
    JToggleButton mPlayButton;
    final StreamerState mStreamingState;
    private StreamerEventHandler mStreamerEventHandler;

    boolean mIgnorePositionEvents = false;
    private JButton mRRButt;
    private JButton mFFButt;
    JLabel mPositionLabel;
    JSlider mSlider;
    Waveform mWaveform;
    JPanel mContainer;
    AudioLevelMeter mAudioLevelMeter;
    private final boolean mIsPlayOnly;
    private final AudioControlFocusListener mAudioControlFocusListener;
    private final StreamerStateManager mStreamerStateManager;

    public AudioControl(StreamerState streamingState, StreamerStateManager streamerStateManager,
            AudioControlFocusListener audioControlFocusListener, WaveformBuffer waveFormBuffer, String imagePath) {
        this(streamingState, streamerStateManager, false, audioControlFocusListener, waveFormBuffer,
                imagePath);
    }

    public AudioControl(StreamerState streamingState, StreamerStateManager streamerStateManager, boolean isPlayOnly,
        AudioControlFocusListener audioControlFocusListener, WaveformBuffer waveFormBuffer, String imagePath) {

        // Checked first, since every field below touches Swing components.
        EventQueueUtilities.ensureEventDispatcherThread();
        mStreamerStateManager = streamerStateManager;
        mAudioControlFocusListener = audioControlFocusListener;
        mIsPlayOnly = isPlayOnly;
        mStreamingState = streamingState;
        // The GUI must exist before the handler, which reads the label, buttons and slider in
        // refresh().
        guiInit(waveFormBuffer, imagePath);

        // The handler starts from the current position, so a recording resumes drawing from there
        // and not from zero.
        mStreamerEventHandler = new StreamerEventHandler(this, streamingState.getPosition());
        mStreamerEventHandler.refresh();

        // A supplied buffer is taken to hold the waveform already, so the stream is only reread
        // when none was given.
        initStreamer(waveFormBuffer == null);
    }

    private void initStreamer(boolean loadData) {
        mStreamingState.addListener(mStreamerEventHandler);

        if (mStreamingState.hasAudioContent()) {
            buildAmplitudeGraph(loadData);
        }
    }

    /**
     * Sizes the waveform to the whole stream with one zero point per sample, then fills it in
     * chunks on a timer.
     */
    final void buildAmplitudeGraph(boolean loadData) {
        long bufferLength = mStreamingState.getLength();
        if (!loadData) {
            // already been loaded
            return;
        }
        if (bufferLength > 0) {
            // Samples, not bytes: 48000 bytes of 16-bit audio give 24000 points. The int cast
            // comes before the division.
            int amplitudePts = (int) bufferLength / extractBytesPerSample();
            mWaveform.copyInto(new int[] { 0 }, 0, 1, amplitudePts);
        }
        // Skipped when loadData is false; the early return above covers that case.
        buildGraphFromData();
    }

    /**
     * Reads the stream in 0x80000-byte chunks, one per timer tick, so the UI keeps responding and
     * the graph grows as it loads.
     */
    private void buildGraphFromData() {
        final int bytesPerSample = extractBytesPerSample();

        // Making this a little slow makes it feel more responsive if
        // the buffer
        // is large. This way, the waveform keeps updating.
        final Timer timer = new Timer(10, null);

        timer.addActionListener(new ActionListener() {
            // keeps track of where we are in the buffer
            public long mCurrentIndex = 0;

            public void actionPerformed(ActionEvent e) {
                final int BUFFER_CHUNK_SIZE = 0x80000;
                // Every time the timer activates, we're going
                // to augment the current amplitude graph by pulling
                // in a small chunk of data from the buffer.

                if (mStreamingState.isClosed()) {
                    // buffer has been closed. user most likely clicked "Clear"
                    timer.stop();
                    return;
                }

                long currentLength = mStreamingState.getLength();
                // The stream is now shorter than what was read, so the data was replaced and this
                // pass is abandoned.
                if (currentLength < mCurrentIndex) {
                    // assume that the previous data has been cleared
                    // stop this thread
                    timer.stop();
                    return;
                }
                // For example, index 0 and length 0x100000 read 0 to 0x80000 on the first tick and
                // the rest on the second.
                long endPosition = Math.min(mCurrentIndex + BUFFER_CHUNK_SIZE, currentLength);
                // copy the data in to the waveform
                
                copyIntoWaveform(bytesPerSample, mCurrentIndex, endPosition);
                mCurrentIndex = endPosition;
                repaint();
                if (mCurrentIndex >= currentLength) {
                    // we're done
                    timer.stop();
                }
            }
        });
        // Coalescing drops piled-up ticks, so a slow tick never causes a burst of reads.
        timer.setCoalesce(true);
        timer.start();
    }

    /**
     * Whole bytes per sample from the stream format; 16 bits gives 2. Sub-byte sizes round down.
     */
    private int extractBytesPerSample() {
        AudioFormat pcmFormat = mStreamingState.getAudioFormat();
        return pcmFormat.getSampleSizeInBits() / 8;

    }

    private void guiInit(WaveformBuffer waveFormBuffer, String imagePath) {
        setLayout(new GridBagLayout());

        final GridBagBuilder builder = new GridBagBuilder().setInsets(0, 5, 0, 0);

        // add play button
        mPlayButton = buildToggle("play", imagePath);
        mPlayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent unused) {
                // Each user action makes this control active before it changes the stream; see
                // ensureActive.
                ensureActive();
                mStreamingState.setPlay(!mStreamingState.isPlaying());
            }
        });
        mPlayButton.setFocusable(false);
        add(mPlayButton, builder.setLocation(0, 0).getConstraints());

        // add record button
        mRecordButton = buildToggle("record", imagePath);
        mRecordButton.setFocusable(false);
        mRecordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent unused) {
                ensureActive();
                mStreamingState.setRecord(!mStreamingState.isRecording());
            }
        });
        // The record button is still built and wired when play-only, so setEnabled and refresh can
        // use it; it is just never added.
        if (!mIsPlayOnly) {
            add(mRecordButton, builder.setLocation(1, 0).getConstraints());
        }

        // add rewind button
        mRRButt = new JButton("RR");
        // A change listener, not an action listener, so scrubbing lasts exactly while the button
        // is held and stops on release.
        mRRButt.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                ensureActive();
                // Change scrub state to rewind if button pressed
                boolean pressed = mRRButt.getModel().isPressed();
                mStreamingState.setScrub(pressed ? ScrubState.REWIND : ScrubState.OFF);
            }
        });
        // add fast forward button
        mFFButt = new JButton("FF");
        mFFButt.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                ensureActive();
                // Change scrub state to fast forward if button pressed
                boolean pressed = mFFButt.getModel().isPressed();
                mStreamingState.setScrub(pressed ? ScrubState.FAST_FORWARD : ScrubState.OFF);
            }
        });

        // add "container" that hosts the slider and the waveform
        mContainer = new JPanel();
        mContainer.setOpaque(false);
        mContainer.setLayout(new OverlapLayout());
        // add slider
        mSlider = new JSlider() {

            // Overridden so a look-and-feel change keeps this custom UI instead of installing the
            // default one.
            @Override
            public void updateUI() {
                setUI(new CustomSliderUI() {
                    @Override
                    public void paintTrack(Graphics g) {
                        final int x = trackRect.x;
                        final int y = trackRect.y + trackRect.height / 2;

                        // Colour comes from the enclosing panel, so disabling the panel darkens
                        // the track.
                        Color lineColor = AudioControl.this.getForeground();
                        if (!AudioControl.this.isEnabled()) {
                            lineColor = lineColor.darker();
                        }
                        g.setColor(lineColor);
                        g.drawLine(x, y, trackRect.width + x, y);

                    }

                    //return a copy of trackRect to prevent external modification
                    public Rectangle getTrackRectangle() {
                        return new Rectangle(trackRect);
                    }

           
                    public int getTrackBuffer() {
                        return trackBuffer;
                    }
                });
            }
        };

        mSlider.setFocusable(false);
        mSlider.setOpaque(false);
        mSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // we have to do this, since the oddball user
                // may hit the home or end keys for the slider.
                if (mIgnorePositionEvents || mSlider.getValueIsAdjusting()) {
                    return;
                }
                ensureActive();

                JSlider slider = (JSlider) e.getSource();
                mStreamingState.setPosition(slider.getValue());
            }
        });
        
        mContainer.add(mSlider);

        MouseAdapter sliderMouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!mSlider.isEnabled()) {
                    return;
                }
                // Clicks only seek when the slider's UI exposes its track rectangle.
                if (!(mSlider.getUI() instanceof CustomSliderUI)) {
                    return;
                }
                Rectangle trackRect = ((CustomSliderUI)mSlider.getUI()).getTrackRectangle();
                if (!trackRect.contains(e.getPoint())) {
                    return;
                }
                ensureActive();
                int totalW = trackRect.width;
                int x = trackRect.x;
                int range = mSlider.getMaximum() - mSlider.getMinimum();
                // Fraction along the track: a click 50 px into a 200 px track with range 0..8000
                // sets 2000.
                double positionPct = (double)(e.getX() - x) / totalW;
                mSlider.setValue((int)(range * positionPct + mSlider.getMinimum()));
                
            }
        };
        mSlider.addMouseListener(sliderMouseListener);
        
        mSlider.setOpaque(false);

        
        // Flag set so that the change event from shrinking the range does not seek the stream.
        mIgnorePositionEvents = true;
        mSlider.setMaximum(0);
        mIgnorePositionEvents = false;

        
        // Track buffer is the inset at each end of the slider track; padding the waveform by it
        // lines its x axis up with slider positions.
        int buffer = ((CustomSliderUI) mSlider.getUI()).getTrackBuffer();
        mWaveform = new Waveform(waveFormBuffer);

        // Use text color to draw waveform
        mWaveform.setForeground(ColoredMetalTheme.getPreviewPaneLabelTextColor());

        mWaveform.setBorder(new EmptyBorder(0, buffer, 0, buffer));
        mContainer.add(mWaveform);
        mWaveform.setOpaque(false);

        // Only the slider/waveform column takes extra width; the others keep their preferred size.
        add(mContainer, builder.setLocation(2, 0).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());

        mAudioLevelMeter = new AudioLevelMeter();
        mAudioLevelMeter.setPreferredSize(new Dimension(10, 10));

        add(mAudioLevelMeter,
                builder.setLocation(3, 0).setFill(GridBagConstraints.VERTICAL, 0, 1).getConstraints());
        mAudioLevelMeter.setOpaque(false);

        // Sized from a zero label so the column starts at the width of "00:00 / 00:00".
        mPositionLabel = new JLabel(buildEmptyTime());
        add(mPositionLabel, builder.setLocation(4, 0).getConstraints());

        setOpaque(false);
    }

    /**
     * This method takes the assumption that an audio control that gets some action
     * from the user, whether by mouse input or keyboard, should be made active, so
     * that future input goes to the correct audio control.
     */
    private void ensureActive() {
        // The listener is expected to make this state active synchronously; otherwise the check
        // below throws.
        mAudioControlFocusListener.gainedFocus(this, mStreamingState);
        if (mStreamerStateManager.getActiveStreamerState() != mStreamingState) {
            throw new IllegalStateException(
                    "Streamer state is not active. It should have been made active before this point.");
        }
    }

    public void discardAudio() {
        // this function is not used by the widget at all, though
        // it might be useful to other classes
        ensureActive();
        mStreamingState.clear();
        // A zero maximum empties the slider range to match the cleared stream.
        mSlider.setMaximum(0);

        mWaveform.clear();
        repaint();
    }

    /**
     * Icons come from baseDir as name.png, name-pushed.png (pressed and selected) and
     * name-rollover.png.
     */
    private static JToggleButton buildToggle(String name, String baseDir) {
        JToggleButton butt = new JToggleButton() {
            @Override
            public void updateUI() {
                setUI(new BasicToggleButtonUI());
            }
        };

        butt.setRolloverEnabled(true);
        butt.setBorder(new EmptyBorder(1, 1, 1, 1));
        butt.setMargin(new Insets(1, 1, 1, 1));

        butt.setPressedIcon(GuiCacheUtils.loadImage(name + "-pushed" + ".png", baseDir));
        butt.setSelectedIcon(GuiCacheUtils.loadImage(name + "-pushed" + ".png", baseDir));
        butt.setIcon(GuiCacheUtils.loadImage(name + "" + ".png", baseDir));
        butt.setRolloverIcon(GuiCacheUtils.loadImage(name + "-rollover" + ".png", baseDir));
        butt.setFocusPainted(false);
        butt.setOpaque(false);
        return butt;
    }

    /**
     * Formats position and length as "mm:ss / mm:ss", rounding up to whole seconds.
     */
    final String computeLabel(AudioFormat pcmFormat, long position, long length) {
        // Despite the names these hold whole seconds, rounded up: 61.2 s becomes 62 and shows
        // "01:02".
        long posMs = (long) Math.ceil(AudioUtilities.computePositionInMillis(pcmFormat, position) / 1000.0);
        long lenMs = (long) Math.ceil(AudioUtilities.computePositionInMillis(pcmFormat, length) / 1000.0);

        long posSeconds = posMs % 60;
        long posMinutes = posMs / 60;
        long lenSeconds = lenMs % 60;
        long lenMinutes = lenMs / 60;
        return String.format("%02d:%02d / %02d:%02d", posMinutes, posSeconds, lenMinutes, lenSeconds);
    }

    /**
     * calculate an "empty" time string that represents the max length of the time
     * string.
     */
    private String buildEmptyTime() {
        // A one-byte mono format is used only to get a zero-length, zero-position label.
        return computeLabel(new AudioFormat(1, 1, 1, false, false), 0, 0);
    }

    // puts the subarray into a byte array and
    // returns it.
    // returns null if we couldn't do it for one reason or another.
    final byte[] fetchData(final long startPosition, final long endPosition) {
        // One-element array so the lock callback can hand its result back out.
        final Object[] buf = new Object[1];

        //TODO: maybe we can first copy the relevant part of the buffer, and then do the operation on the copied buffer
        mStreamingState.invokeWithLock(new Runnable() {
            public void run() {
                if (mStreamingState.isClosed()) {
                    // buffer has been closed. user most likely clicked "Clear"
                    return;
                }

                // A range past the current end is refused and gives null rather than a partial
                // copy.
                if (endPosition > mStreamingState.getLength()) {
                    return;
                }

                // Read under the stream lock, so closing or clearing cannot happen between the
                // checks and the copy.
                buf[0] = mStreamingState.getCopyOfAudio(startPosition, endPosition);
            }
        });
        return (byte[]) buf[0];
    }

    /**
     * Both ends are rounded down to whole samples; for 2-byte samples, 5..9 becomes 4..8.
     */
    final void copyIntoWaveform(int bytesPerSample, long startPosition, long endPosition) {
        long lastPositionChopped = chop(startPosition, bytesPerSample);
        long positionChopped = chop(endPosition, bytesPerSample);

        // Less than one new whole sample, so nothing to draw yet.
        if (lastPositionChopped == positionChopped) {
            // no new data
            return;
        }

        if (lastPositionChopped > positionChopped) {
            // Boo, hiss. We went backwards in terms of position.
            // Neither of these should happen
            throw new IllegalStateException(
                    "Trying to update waveform backwards. Last position chopped: " + lastPositionChopped + ", "
                            + "position chopped: " + positionChopped + ".");
        }

        copyIntoWaveformChopped(bytesPerSample, lastPositionChopped, positionChopped);
    }

    private void copyIntoWaveformChopped(int bytesPerSample, long startPosition, long endPosition) {
        byte[] allData = fetchData(startPosition, endPosition);

        if (allData == null) {
            return;
        }

        int[] convertedSubArray = AudioUtilities.convertTo32BitSigned(allData, mStreamingState.getAudioFormat());

        EventQueueUtilities.ensureEventDispatcherThread();
        // The destination index is in samples: byte 4 of 2-byte audio goes to point 2. The int
        // cast comes before the division.
        mWaveform.copyInto(convertedSubArray, 0, convertedSubArray.length, (int) startPosition / bytesPerSample);
    }

    /*
     * This function takes an argument, 'position,' and returns the following
     * result. result = position - (position mod bytesPerSample) ... except this,
     * of course, returns a long. This guarantees us that we are accessing a
     * multiple of 'bytesPerSample' when we are accessing the buffer.
     * 
     * For example, say there are 0x18 = 24 elements in the buffer case #1: 2
     * bytes/sample, pos = 0x05 = 5. result = 0x04 = 4. We want element 4, NOT
     * element 5! we must move backwards!
     * 
     * case #2: 2 bytes/sample, pos = 0x02 = 2. result = 0x02 = 2. We want element
     * 2.
     * 
     * case #3: 2 bytes/sample, pos = 0x03 = 3. result = 0x02 = 2. We want element
     * 2. This is because we haven't collected the audio for element 3 yet.
     */
    private static long chop(long position, int bytesPerSample) {
        // The remainder uses long arithmetic so positions above the int range stay exact.
        return position - (position % (long) bytesPerSample);
    }

    public void setRecordEnabled(boolean b) {
        mRecordButton.setEnabled(b);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The record button is switched too even when it is not shown, so its state matches the
        // panel.
        super.setEnabled(enabled);
     
        // disable play and record and set positional time to light gray
        mPlayButton.setEnabled(enabled);
        mRecordButton.setEnabled(enabled);
        mSlider.setEnabled(enabled);
 
        mPositionLabel.setEnabled(enabled);
    }

    
    

}
