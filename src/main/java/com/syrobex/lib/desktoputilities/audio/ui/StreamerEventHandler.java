package com.syrobex.lib.desktoputilities.audio.ui;

import com.syrobex.lib.desktoputilities.audio.AudioUtilities;
import com.syrobex.lib.desktoputilities.audio.StreamerEvent;
import com.syrobex.lib.desktoputilities.audio.StreamerStateListener;
import com.syrobex.lib.logging.DebugManager;

import javax.sound.sampled.AudioFormat;

/**
 * Keeps one AudioControl in step with its stream and draws the waveform and level meter while
 * recording.
 */
public class StreamerEventHandler implements StreamerStateListener {
    public final AudioControl audioControl;
    /**
     * Byte offset up to which recorded audio is already on the waveform; the next update draws
     * from here.
     */
    private long mLastRecordedPosition;
    
    public StreamerEventHandler(AudioControl audioControl, long lastRecordedPosition) {
        super();
        this.audioControl = audioControl;
        mLastRecordedPosition = lastRecordedPosition;
    }

    public void refresh() {
        audioControl.mPositionLabel.setText(audioControl.computeLabel(audioControl.mStreamingState.getAudioFormat(), audioControl.mStreamingState.getPosition(),
            audioControl.mStreamingState.getLength()));
    
        audioControl.mPlayButton.getModel().setSelected(audioControl.mStreamingState.isPlaying());
        audioControl.mRecordButton.getModel().setSelected(audioControl.mStreamingState.isRecording());
    
        // Flag set so these slider moves are not sent back to the stream as seeks.
        audioControl.mIgnorePositionEvents = true;
        long length = audioControl.mStreamingState.getLength();
        if (length != audioControl.mSlider.getMaximum()) {
                // Slider units are stream bytes, cast to int, so lengths above the int range
                // cannot be shown.
                audioControl.mSlider.setMaximum((int) length);
        }
        audioControl.mSlider.setValue((int) audioControl.mStreamingState.getPosition());
        audioControl.mIgnorePositionEvents = false;
    }

    public void streamBufferChanged(StreamerEvent streamerEvent) {
        // A new buffer restarts incremental drawing from the current position, and the waveform is
        // rebuilt from scratch below.
        mLastRecordedPosition = audioControl.mStreamingState.getPosition();
        
        // stream has changed
        refresh();
    
        audioControl.mAudioLevelMeter.setMeter(0);
    
        audioControl.mWaveform.clear();
        audioControl.mContainer.repaint();
    
        audioControl.buildAmplitudeGraph(true);
    }

    public void playStateChanged(StreamerEvent streamerEvent) {
        // update button selection state
        audioControl.mPlayButton.getModel().setSelected(streamerEvent.isPlaying());
    
        updateSlider(streamerEvent);
    }

    public void positionChanged(StreamerEvent streamerEvent) {
    
        updateSlider(streamerEvent);
    }

    public void recordStateChanged(StreamerEvent streamerEvent) {
        // update button selection state
        audioControl.mRecordButton.getModel().setSelected(streamerEvent.isRecording());

        if (streamerEvent.isRecording()) {
            // set last recorded position to stream position
            // so we don't override any data
            mLastRecordedPosition = streamerEvent.getPosition();
        } else {
            // we want to make sure data that was
            // just recorded is drawn
            updateRecordingGraphs(streamerEvent.getPosition());
    
            // must explicitly set peak level to zero
            audioControl.mAudioLevelMeter.setMeter(0);
        }
    
        updateSlider(streamerEvent);
    }

    private void updateSlider(StreamerEvent streamerEvent) {
        // While the user drags, stream updates would fight the drag, so they are skipped.
        if (audioControl.mSlider.getValueIsAdjusting()) {
            return;
        }
    
        // Triggers an event in AUDIO WIDGET, which in turn
        // alters the streaming state. There are some cases that
        // might lead to an infinite loop here. Ignore this
        // callback in all cases.
        audioControl.mIgnorePositionEvents = true;
    
        if (streamerEvent.getLength() != audioControl.mSlider.getMaximum()) {
                audioControl.mSlider.setMaximum((int) streamerEvent.getLength());
        }
        audioControl.mSlider.setValue((int) streamerEvent.getPosition());
    
        audioControl.mPositionLabel.setText(audioControl.computeLabel(audioControl.mStreamingState.getAudioFormat(), streamerEvent.getPosition(),
            streamerEvent.getLength()));
    
        if (streamerEvent.isRecording()) {
                updateRecordingGraphs(streamerEvent.getPosition());
        }
    
        audioControl.mContainer.repaint();
    
        audioControl.mIgnorePositionEvents = false;
    }

    private void updateRecordingGraphs(long position) {
        // update the data to the right of us
        updateWaveform(position);
    
        // update the audio level bar
        updateLevelBar(position);
    }

    private void updateWaveform(long position) {
        AudioFormat pcmFormat = audioControl.mStreamingState.getAudioFormat();
        // find out how many bytes per sample
        // and get the skip index
    
        int bytesPerSample = pcmFormat.getSampleSizeInBits() / 8;
    
        // Checked after the division, but nothing uses the result before the throw.
        if ((pcmFormat.getSampleSizeInBits() % 8) != 0) {
                // must be a multiple of 8 bits
                throw new IllegalArgumentException("Sample size must fall on a byte boundary.");
        }
    
        // Position moved backwards, for example after a seek; resync to it and draw nothing this
        // time.
        if (mLastRecordedPosition > position) {
                DebugManager.getDefault().printWarning("Potential error: mLastRecordedPosition > position. Fixing...");
                mLastRecordedPosition = position;
                return;
        }
    
        // copy the PCM data (as bytes) into the array
        audioControl.copyIntoWaveform(bytesPerSample, mLastRecordedPosition, position);
        mLastRecordedPosition = position;
    }

    /**
     * used for VU meter
     * 
     * @param position
     */
    private void updateLevelBar(final long position) {
        AudioFormat pcmFormat = audioControl.mStreamingState.getAudioFormat();
        // find out how many bytes per sample
        // and get the skip index
    
        int bytesPerSample = pcmFormat.getSampleSizeInBits() / 8;
    
        if ((pcmFormat.getSampleSizeInBits() % 8) != 0) {
                // must be a multiple of 8 bits
                throw new IllegalArgumentException("Sample size must fall on a byte boundry.");
        }
    
        // half a second of audio
        int offset = (int) (pcmFormat.getSampleRate() * bytesPerSample * 0.5);
        // Too little recorded audio for a full window; the meter holds its value until there is.
        if (position - offset < 0) {
                // not enough data to be copied
                // wait for next iteration
                return;
        }
    
        byte[] byteAudioData = audioControl.fetchData(position - offset, position);
    
        if (byteAudioData == null) {
                return;
        }
    
        int[] intAudioData = AudioUtilities.convertTo32BitSigned(byteAudioData,
            audioControl.mStreamingState.getAudioFormat());
    
        // One output point, so buildWaveform reduces the whole window to a single level.
        int[] dataToWrite = new int[1];
    
        AudioUtilities.buildWaveform(dataToWrite, intAudioData, 0, intAudioData.length);
    
        // set the appropriate building level
        audioControl.mAudioLevelMeter.setMeter(dataToWrite[0] / ((double) Integer.MAX_VALUE));
    }

    
    

}
