/*
 * Turns a clip of audio bytes into a WaveformBuffer for display. The bytes become 32-bit signed
 * samples, their magnitudes are mapped in place onto a logarithmic scale, and they are streamed
 * through a fresh buffer. That buffer's filled part is then resampled into a new buffer sized from
 * the count at about 1000 samples per second.
 */
package com.syrobex.lib.desktoputilities.audio.ui;

import TimeUtilities.StopWatch;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.audio.AudioBytes;
import com.syrobex.lib.desktoputilities.audio.AudioUtilities;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

public class WaveformBufferUtils {

  public static WaveformBuffer rebuildWaveformFromFile(final AudioBytes audio) {
    Preconditions.checkNotNull(audio);
    final StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
    stopWatch.start();

    WaveformBuffer waveform = new WaveformBuffer();

    DebugUtilities.printTrace("Rebuilding waveform with audio format: " + audio.getAudioFormat());

    final byte[] audioBytes = audio.getAudioBytes();
    final int[] sampleIntArray = AudioUtilities
        .convertTo32BitSigned(audioBytes, 0, audioBytes.length, audio.getAudioFormat());

    convertToLogarithmic(sampleIntArray, 0, sampleIntArray.length);

    // Streaming from offset 0 lets copyInto fold the data in half whenever the buffer reaches
    // WaveformBuffer.MAX_SIZE.
    waveform.copyInto(sampleIntArray, 0, sampleIntArray.length, 0);

    waveform = computeWavefromSampleRate(waveform, audio.getAudioFormat(), sampleIntArray.length);

    DebugUtilities.printTrace("rebuildWaveformFromFile() took " + stopWatch.getCumulativeTimeUiString());

    return waveform;
  }

  private static WaveformBuffer computeWavefromSampleRate(final WaveformBuffer buffer, final AudioFormat format,
      int sampleCount) {
    final int[] tempWaveform = buffer.getArray();
    final double scaleFactor = format.getSampleRate() / 1000.0F; // 1000 samples per second.
    DebugUtilities.printTrace("Scale factor: " + scaleFactor);
    // The compound division truncates back to int; for example, 441000 samples at 44100 Hz give a
    // scale of 44.1, which yields 10000.
    sampleCount /= scaleFactor;

    final int newCompression = computeNewCompressionFactor(sampleCount);
    final int newBufferSize = sampleCount / newCompression;

    final int[] newBuffer = new int[newBufferSize];
    AudioUtilities.buildWaveform(newBuffer, tempWaveform, 0, buffer.getSize());
    final WaveformBuffer newWaveformBuffer = WaveformBuffer.createWaveformFromScratch(newBuffer, newCompression);
    return newWaveformBuffer;
  }

  /**
   * Counts right shifts until zero, minus one, which is the floor of the base-2 logarithm; 10000
   * shifts 14 times, giving 13, so the new buffer holds 10000 / 13 = 769 entries.
   */
  private static int computeNewCompressionFactor(int sampleCount) {
    int counter = sampleCount;
    int compression = 0;
    while (counter > 0) {
      counter >>= 1;
      compression++;
    }
    compression--;
    return compression;
  }

  private static void convertToLogarithmic(int[] intArray, int offset, int length) {
    // Magnitudes below this step land on 0, and the base is ln(100), so Integer.MAX_VALUE maps to
    // itself; 1000000000 divides down to 46 and becomes about 83% of the maximum.
    final int smallestValue = Integer.MAX_VALUE / 100;
    final double base = Math.log(Integer.MAX_VALUE / smallestValue);

    for (int index = offset; index < offset + length; index++) {

      final int integer = intArray[index];

      final int absoluteSmallInt = Math.max(1, Math.abs(integer) / smallestValue);

      intArray[index] = (int) (Integer.MAX_VALUE * (Math.log(absoluteSmallInt) / base));
    }
  }

  /**
   * Prints the mapping for magnitudes spread from 1 to Integer.MAX_VALUE.
   */
  public static void main(String[] args) {
    final int[] values = new int[] { 1, 10, 100, 1000, 10000, 1000000, 10000000, 100000000, 1000000000, Integer.MAX_VALUE };

    convertToLogarithmic(values, 0, values.length);

    System.out.println(Arrays.toString(values));
  }

}
