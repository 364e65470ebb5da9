/*
 * Sits in front of another WritableImageBuffer and writes a reduced copy of the image into it,
 * keeping every Nth row and every Nth pixel along each written run. Each setImagePixels call must
 * carry samples from one source row; rows whose index is not a multiple of the factor are dropped,
 * and kept pixels land at row and column divided by the factor in a target whose width is the
 * source width divided by the factor, rounded up. Components stay interleaved, and offsets are in
 * samples while indices are in pixels. size reports the full source size, so writers address the
 * image at full resolution.
 */
package com.syrobex.lib.waveletclient.imagesource;

import com.google.common.base.Preconditions;
import com.syrobex.lib.waveletclient.WritableImageBuffer;

/**
 * This class is responsible for undersampling image data received into a target image buffer supplied
 * to the constructor.
 */
public class ImageUndersampler implements WritableImageBuffer {

    private final int mSourceWidth;
    private final int mSourceHeight;
    private final int mNumberOfComponents;
    private final int mUndersamplingFactor;
    private final WritableImageBuffer mTargetImageBuffer;
    private final int mTargetWidth;

    public ImageUndersampler(int sourceWidth, int sourceHeight, int numberOfComponents, int undersampleFactor,
            WritableImageBuffer targetImageBuffer) {
        mSourceWidth = sourceWidth;
        mSourceHeight = sourceHeight;
        mNumberOfComponents = numberOfComponents;
        mUndersamplingFactor = undersampleFactor;
        mTargetImageBuffer = targetImageBuffer;
        // Rounded up, e.g. width 10 with factor 3 gives a target width of 4.
        mTargetWidth = computeUndersampleCount(mSourceWidth, mUndersamplingFactor);
    }

    private int indexToOffset(int index) {
        return index * mNumberOfComponents;
    }

    private int offsetToIndex(int offset) {
        return offset / mNumberOfComponents;
    }

    @Override
    public void setImagePixels(short[] imagePixels, int offset, int length, int imageWidth) {
        Preconditions.checkArgument(imageWidth == 1);

        // Example: width 10, 3 components, offset 66 is pixel 22, so row 2, column 2; a length of
        // 21 samples is 7 pixels.
        int sourceRowStartColumn = offsetToIndex(offset) % mSourceWidth;
        int sourceRowIndex = offsetToIndex(offset) / mSourceWidth;
        int sourceRowLength = offsetToIndex(length);

        // Runs that would reach past the end of the row throw IllegalArgumentException.
        if (sourceRowStartColumn + sourceRowLength > mSourceWidth) {
            throw new IllegalArgumentException(
                    "setImagePixels() requires that it be called with pixels from only one row");
        }

        // Rows not on the sampling grid are dropped, which makes this call a no-op for them.
        if (sourceRowIndex % mUndersamplingFactor != 0) {
            return;
        }

        final int DEST_ROW_START_COLUMN = (sourceRowStartColumn / mUndersamplingFactor);
        final int DEST_ROW_INDEX = (sourceRowIndex / mUndersamplingFactor);

        // Keeps the first pixel of the run and every factor-th after it, e.g. 7 pixels with factor
        // 3 keep pixels 0, 3 and 6.
        short[] undersampledRow = new short[computeUndersampleCount(sourceRowLength, mUndersamplingFactor)
                * mNumberOfComponents];
        // The source offset jumps a whole pixel group of factor pixels per kept pixel, while the
        // inner loop copies all of that pixel's components.
        for (int destRowOffset = 0, sourceRowOffset = 0; destRowOffset < undersampledRow.length; sourceRowOffset +=
                mNumberOfComponents * mUndersamplingFactor) {
            for (int componentIndex = 0; componentIndex < mNumberOfComponents; componentIndex++) {
                undersampledRow[destRowOffset] = imagePixels[sourceRowOffset + componentIndex];
                destRowOffset++;
            }
        }

        // Example: target width 4, factor 3, source row 6 column 0 gives target row 2, pixel 8,
        // offset 8 times the component count.
        mTargetImageBuffer.setImagePixels(undersampledRow,
                indexToOffset(DEST_ROW_INDEX * mTargetWidth + DEST_ROW_START_COLUMN), undersampledRow.length,
                imageWidth);
    }

    @Override
    public int size() {
        return mSourceHeight * mSourceWidth * mNumberOfComponents;
    }

    public static int computeUndersampleCount(int sourceSampleCount, int undersampleFactor) {
        // Ceiling division: (10 + 3 - 1) / 3 = 4.
        return (sourceSampleCount + undersampleFactor - 1) / undersampleFactor;
    }

}
