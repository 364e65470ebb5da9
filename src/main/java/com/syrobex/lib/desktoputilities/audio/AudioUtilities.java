/*
 * Static helpers that move PCM audio between files, raw bytes, int samples and time. readAudio
 * loads a whole file into memory as frame-aligned bytes, and writeAsWav writes such bytes back
 * out. convertTo32BitSigned turns 8- or 16-bit PCM into ints with the sample in the top bits, so
 * full scale is always near the int range whatever the sample size. isSilence and buildWaveform
 * work on those scaled ints, so their thresholds and maxima do not depend on the source format.
 */
package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.lib.logging.DebugManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * An utility class for audio
 */
public class AudioUtilities {

    /**
     * isSilence divides Integer.MAX_VALUE by this, so a sample counts as sound only when its
     * magnitude is above one eighth of full scale (268435455).
     */
    public static final int MIN_SOUND_VOLUME_FACTOR = 8;

    public static void writeAsWav(File wavFile, AudioFormat audioFormat, byte[] audioBytes) throws IOException {
        // The lower-cased name is checked before anything is written, so a bad name leaves no file
        // behind.
        if (!wavFile.getName().toLowerCase().endsWith(AudioFileFormat.Type.WAVE.getExtension())) {
            throw new IllegalArgumentException("Filename must end with \"." + AudioFileFormat.Type.WAVE.getExtension() + "\".");
        }
        // Integer division counts only whole frames; for example, 1002 bytes of 16-bit stereo
        // (frame size 4) gives 250 frames.
        int frames = audioBytes.length / audioFormat.getFrameSize();
        AudioInputStream audioInputStream = new AudioInputStream(new ByteArrayInputStream(audioBytes), audioFormat, frames);
        AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, wavFile);
    }

    public static double computePositionInMillis(AudioFormat format, long bytePosition) {
        double bitsPerByte = 8;
        // The rate covers all channels, because the channel count is multiplied in. For
        // example, 16 bits at 44100 Hz in mono gives 88200 bytes per second.
        double bytesPerSec = format.getSampleSizeInBits() / bitsPerByte * format.getSampleRate() * format.getChannels();
        // Scales seconds to milliseconds; for example, 44100 bytes at 88200 bytes per second gives
        // 500.0.
        return 1000 * (bytePosition / bytesPerSec);
    }

    /**
     * Convert a byte buffer into 32 bit signed integers. Requires that the byteBuffer is a properly formatted
     * representation of the format parameter.
     * @param byteBuffer a byte buffer with properly formated audio data within.
     * @param format the formatting information for the byteBuffer.
     * @return the integer representation of the byteBuffer.
     */
    public static int[] convertTo32BitSigned(byte[] byteBuffer, AudioFormat format) {
        return convertTo32BitSigned(byteBuffer, 0, byteBuffer.length, format);
    }

    /**
     * Convert a section of a byteBuffer into 32 bit signed integers. Requires that the byteBuffer is a properly formatted
     * representation of the format parameter.
     * @param byteBuffer a byte buffer with properly formated audio data within.
     * @param byteOffset the position in the buffer where conversion should start.
     * @param byteLength the position in the buffer where conversion should stop (exclusive).
     * @param format the formatting information for the byteBuffer.
     * @return the integer representation of the byteBuffer.
     */
    public static int[] convertTo32BitSigned(byte[] byteBuffer, int byteOffset, int byteLength, AudioFormat format) {
        // Only whole-byte sample sizes can be stepped through one sample at a time.
        if (format.getSampleSizeInBits() % 8 != 0) {
            throw new IllegalArgumentException("AudioFormat must have a sampleSizeInBits that is divisible by 8.");
        }
        int bytesPerEntry = format.getSampleSizeInBits() / 8;
        // byteLength is an end index, not a count; for example, offset 2048 and end 4096 at 16
        // bits gives 1024 ints.
        int[] intBuffer = new int[(byteLength - byteOffset) / bytesPerEntry];

        for(int i = byteOffset; i < byteLength; i += bytesPerEntry) {
            int value = convertTo32BitSigned(byteBuffer, i, format);
            intBuffer[(i - byteOffset)/bytesPerEntry] = value;
        }
        return intBuffer;
    }

    /**
     * Returns one sample with its sign bit moved to bit 31. 8-bit samples are handled here and any
     * other size goes to reconstruct16Bit, which accepts only 16. The encoding is checked again on
     * every sample.
     */
    private static int convertTo32BitSigned(byte[] entry, int i, AudioFormat format) {
        if ( ! (format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED || format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED)) {
            throw new IllegalArgumentException(format.getEncoding() + " not supported.");
        }
        int bytesPerEntry = format.getSampleSizeInBits()/8;
        int value = 0;

        if(bytesPerEntry == 1) {
            if (format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED) {
                final int offset = 128;
                final int mask = 0xFF;
                // Masking gives 0..255 and subtracting 128 centres it: 0xFF becomes 127 << 24, and
                // 0x00 becomes -128 << 24, which is Integer.MIN_VALUE.
                value = ((entry[i] & mask) - offset) << 24;
            } else {
                // The byte is sign-extended to an int before the shift, so -1 becomes 0xFF000000.
                value = entry[i] << 24;
            }
        } else {
            value = reconstruct16Bit(entry, i, format);
        }
        return value;
    }

    private static int reconstruct16Bit(byte[] entry, int index, AudioFormat format) {
        if (format.getSampleSizeInBits() != 16) {
            throw new IllegalArgumentException("Must be a 16 bit sample.");
        }
        int value = 0;
        byte low, high;
        if ( format.isBigEndian() ) {
            // Big Endian
            low = entry[index + 1];
            high = entry[index];
        } else {
            // Little Endian
            low = entry[index];
            high = entry[index + 1];
        }
        // Masking low stops its sign extension from overwriting the high byte's bits. The
        // sign-extended bits of high are removed by the next mask.
        value = (high << 8) | (0xFF & low);
        value = 0xFFFF & value;

        if ( format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ) {
            // Unsigned 0..65535 is shifted to -32768..32767; signed values stay as 0..65535 here
            // and take their sign from the shift below.
            value -= 32768;
        }
        // Moves bit 15 into bit 31, so signed 0xFFFF becomes 0xFFFF0000 (-65536, which is -1
        // scaled).
        value <<= 16;
        return value;
    }

    /**
     * Each slot keeps the largest signed sample mapped to it, and the slot's existing value takes
     * part in that max. Sample i goes to slot (i - startPosition) / resultBlockSize; for example,
     * with block size 10, samples 0..9 go to slot 0. With a block size below 1, slot indices skip,
     * and the fill calls copy values into the gaps.
     */
    public static void buildWaveform(int[] result, int[] sampleIntegers, int startPosition, int sampleCount, double resultBlockSize) {
        int lastWaveformBlock = 0;
        for (int i = startPosition; i < sampleCount + startPosition; i++) {
            int waveformBlockIndex = (int)((i - startPosition) / resultBlockSize);
            result[waveformBlockIndex] = Math.max(result[waveformBlockIndex], sampleIntegers[i]);
            // With block size 0.5, sample 0 maps to slot 0 and sample 1 to slot 2, so this copies
            // slot 0's value into slot 1.
            fillWaveformResult(result, lastWaveformBlock, waveformBlockIndex);
            lastWaveformBlock = waveformBlockIndex;
        }
        if (resultBlockSize < 1) {
            // Fills the trailing slots that no sample reached, which can happen only when there
            // are fewer samples than slots.
            fillWaveformResult(result, lastWaveformBlock, result.length);
        }
    }

    public static void buildWaveform(int[] result, int[] sampleIntegers, int startPosition, int sampleCount) {
        // For example, 44100 samples into 441 slots gives a block size of 100.
        double resultBlockSize = (double)sampleCount / (double)result.length;
        buildWaveform(result, sampleIntegers, startPosition, sampleCount, resultBlockSize);
    }

    /**
     * Returns false at the first sample over the threshold, and true for an empty buffer. It
     * converts 2048 bytes at a time.
     */
    public static boolean isSilence(byte[] audioBuffer, AudioFormat audioFormat) {
        int position = 0;
        int chunkSize = 1024 * 2; //all 16 bit chunks
        int maxSilenceAmplitude = Integer.MAX_VALUE / MIN_SOUND_VOLUME_FACTOR;
        while (position < audioBuffer.length){
            // The end index is capped at the buffer length for the last, shorter chunk.
            int[] intBuffer = AudioUtilities.convertTo32BitSigned(audioBuffer, position, Math.min(audioBuffer.length, position + chunkSize), audioFormat);
            for (int i = 0; i < intBuffer.length; i++) {
                // Taking the absolute value as a long keeps Integer.MIN_VALUE positive, because
                // Math.abs on that int would stay negative.
                long absoluteSample = Math.abs((long) intBuffer[i]);
                if (absoluteSample > maxSilenceAmplitude) {
                    return false;
                }
            }
            position += chunkSize;
        }
        return true;
    }

    private static void fillWaveformResult(int[] result, int lastWaveformBlock, int thisWaveformBlock) {
        // Only a jump of more than one slot leaves a gap to fill. The fill copies from
        // lastWaveformBlock up to, but not including, thisWaveformBlock.
        if (thisWaveformBlock > lastWaveformBlock + 1) {
            int value = result[lastWaveformBlock];
            for (int j = lastWaveformBlock; j < thisWaveformBlock; j++) {
                result[j] = value;
            }
        }
    }

    /**
     * Returns null after logging when the file is unsupported or cannot be read.
     */
    public static AudioBytes readAudio(File audioFile) {
        AudioInputStream audioInputStream = null;
        try {
            audioInputStream = AudioSystem.getAudioInputStream(audioFile);
            AudioFormat audioFormat = audioInputStream.getFormat();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] frame = new byte[audioFormat.getFrameSize()];
            // The loop stops at the first read that returns less than a whole frame, including -1
            // at the end, so a trailing partial frame is dropped.
            while (audioInputStream.read(frame) == audioFormat.getFrameSize()) {
                outputStream.write(frame);
            }
            return new AudioBytes(audioInputStream.getFormat(), outputStream.toByteArray());
        } catch (UnsupportedAudioFileException ex) {
            DebugManager.getDefault().printException("Audio file is unsupported: " + audioFile, ex);
        } catch (IOException ex) {
            DebugManager.getDefault().printException("Audio file is incorrect: " + audioFile, ex);
        }
        return null;
    }

    public static long getBytesForMilliseconds(int milliseconds, AudioFormat audioFormat) {
        // For example, 100 ms at 44100 Hz, 16-bit stereo gives 4410 samples × 2 bytes × 2 channels
        // = 17640 bytes.
        return getBytesForMilliseconds(milliseconds, audioFormat.getSampleRate(), audioFormat.getSampleSizeInBits()) * audioFormat.getChannels();
    }

    private static long getBytesForMilliseconds(int milliseconds, float sampleRate, int sampleSizeInBits) {
        // Sample sizes below 8 bits still count as one byte per sample.
        int bytesInBlockAlign = Math.max(sampleSizeInBits / 8, 1);

        long numSamples = Math.round((milliseconds / 1000.0) * sampleRate);

        return numSamples * bytesInBlockAlign;
    }

}
