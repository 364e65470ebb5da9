/*
 * Precomputes a sine tone as signed 8-bit samples and keeps the rate value that the player uses
 * for its audio format.
 */
package com.syrobex.rwl.dictationplayback;

public class ToneData {

    private final byte[] mToneData;
    private final float mFrequency;

    public ToneData(float frequency, int sampleRate, int numberOfCycles, int volume) {
        mToneData = generateToneData(frequency, sampleRate, numberOfCycles, volume);
        mFrequency = frequency;
    }

    public byte[] getBytes() {
        return mToneData;
    }

    public float getFrequency() {
        return mFrequency;
    }

    private byte[] generateToneData(float frequency, int sampleRate, int numberOfCycles, int volume) {
        // Length is 8 per cycle, so 120 cycles give 960 bytes; with 16000 and 1000 the angle
        // advances 2π/16 per byte, and a volume above 127 overflows the byte cast.
        byte[] toneData = new byte[8 * numberOfCycles];
        for (int i = 0; i < toneData.length; i++) {
            double angle = i / (frequency / sampleRate) * 2.0 * Math.PI;
            toneData[i] = (byte) (Math.sin(angle) * volume);
        }
        return toneData;
    }
}
