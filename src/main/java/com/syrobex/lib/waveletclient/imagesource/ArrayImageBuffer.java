/*
 * Holds one image's samples in a fixed-size short array and lets writers copy runs of samples into
 * it at a given sample offset.
 */
package com.syrobex.lib.waveletclient.imagesource;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.ArraySampleBuffer;
import com.syrobex.lib.waveletclient.WritableImageBuffer;

/**
 * An implementation of {@link WritableImageBuffer} that wraps around a short[].
 */
public class ArrayImageBuffer implements WritableImageBuffer {

    private final ArraySampleBuffer mSampleBuffer;

    public ArrayImageBuffer(int size) {
        mSampleBuffer = new ArraySampleBuffer(new short[size]);
    }

    @Override
    public int size() {
        // Size is counted in samples and equals the length given to the constructor.
        return mSampleBuffer.getSampleBuffer().length;
    }

    @Override
    public void setImagePixels(short[] imagePixels, int offset, int length, int imageWidth) {
        // Any imageWidth other than 1 throws IllegalArgumentException, so callers must pass a flat
        // run of samples.
        Preconditions.checkArgument(imageWidth == 1);

        mSampleBuffer.putSamples(imagePixels, offset, length);
    }

    public short[] getImageSamples() {
        return mSampleBuffer.getSampleBuffer();
    }

}
