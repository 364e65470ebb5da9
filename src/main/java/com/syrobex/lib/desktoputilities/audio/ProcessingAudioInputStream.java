/*
 * Reads audio from a capture line like a plain AudioInputStream, but hands each chunk it reads to
 * an AudioProcessor and closes the processor after the stream.
 */
package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.lib.desktoputilities.audio.processor.AudioProcessor;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.TargetDataLine;

public class ProcessingAudioInputStream extends AudioInputStream {
    private final AudioProcessor mAudioProcessor;

    public ProcessingAudioInputStream(TargetDataLine targetDataLine, AudioProcessor audioProcessor) {
        super(targetDataLine);
        mAudioProcessor = audioProcessor;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int bytesActuallyRecorded = super.read(buffer, offset, length);
        // The processor gets the count the superclass read returned, which is -1 at end of stream.
        mAudioProcessor.processAudio(buffer, bytesActuallyRecorded);
        return bytesActuallyRecorded;
    }

    @Override
    public void close() throws IOException {
        super.close();
        mAudioProcessor.close();
    }
}
