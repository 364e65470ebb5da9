/*
 * Wraps a caller-supplied short array as a sample sink and source without copying it;
 * getSampleBuffer returns that same array.
 */
package com.syrobex.lib.imaging;

public class ArraySampleBuffer implements SampleSink, SampleSource {
    private short[] mSamples;

    public ArraySampleBuffer(short[] samples) {
        mSamples = samples;
    }

    public short[] getSampleBuffer() {
        return mSamples;
    }

    @Override
    public int numSamples() {
        return mSamples.length;
    }

    @Override
    public void putSamples(short[] newSamples, int startOffset, int numSamples) {
        // startOffset indexes this buffer, while newSamples is always read from index 0;
        // getSamples mirrors this and fills the caller's array from index 0.
        System.arraycopy(newSamples, 0, mSamples, startOffset, numSamples);
    }

    @Override
    public void getSamples(short[] samples, int startOffset, int numSamples) {
        System.arraycopy(mSamples, startOffset, samples, 0, numSamples);
    }

}
