/*
 * Plays a short alarm tone through the default sound output; playTone blocks until the tone's
 * bytes are written and drained, then stops and closes the line.
 */
package com.syrobex.rwl.dictationplayback;

import com.syrobex.lib.logging.DebugUtilities;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class ToneAlarm {
    /**
     * The 16000 value also serves as the line's sample rate, so the 8 * 120 = 960 bytes play for
     * about 60 ms at amplitude 75.
     */
    private static final ToneData DEFAULT_TONE_DATA = new ToneData(16000f, 1000, 120, 75);

    public static void playTone() {
        try {
            playTone(DEFAULT_TONE_DATA);
        } catch (LineUnavailableException e) {
            DebugUtilities.printException("Failed to play tone.", e);
            return;
        }
    }

    /**
     * Synchronized, so concurrent calls play one after another; the format is 8-bit signed mono,
     * one byte per sample.
     */
    public static synchronized void playTone(ToneData toneData) throws LineUnavailableException {
        SourceDataLine sourceDataLine = null;
        try {
            AudioFormat audioFormat = new AudioFormat(toneData.getFrequency(), 8, 1, true, false);
            sourceDataLine = AudioSystem.getSourceDataLine(audioFormat);
            sourceDataLine.open(audioFormat);
            sourceDataLine.start();
            sourceDataLine.write(toneData.getBytes(), 0, toneData.getBytes().length);
        } finally {
            if (sourceDataLine != null) {
                drainLine(sourceDataLine);
                sourceDataLine.stop();
                sourceDataLine.close();
            }
        }
    }

    private static void drainLine(SourceDataLine sourceDataLine) {
        int bufferSize = sourceDataLine.getBufferSize();
        // available equals the buffer size only once every written byte has been consumed, so
        // stopping earlier would cut the tone short.
        while (sourceDataLine.available() < bufferSize) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                DebugUtilities.printException("Draining of the source line for playing the tone was interrupted", e);
                return;
            }
        }
    }
}
