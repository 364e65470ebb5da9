package com.syrobex.lib.dicomtools;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Takes in a list of frame lengths and provides utility methods to access the list of offsets.
 */
public class EncapsulatedFrameOffsetInfo {

    // Every fragment is preceded with 8 bytes: GROUP (2 bytes), ELEMENT(2 bytes), LENGTH(4bytes)
    private static final int DATA_HEADER_BYTES = 8;

    private final long[] mFrameNumberToFrameOffset;

    public EncapsulatedFrameOffsetInfo(ImmutableList<Long> frameLengths) {
        mFrameNumberToFrameOffset = buildFrameNumberToFrameOffsetMap(frameLengths);
    }

    public int numberOfFrames() {
        return mFrameNumberToFrameOffset.length;
    }

    /**
     * 
     * @param frameIndex starting from zero.
     * @return the offset of the given frame
     */
    public long computeFrameOffset(int frameIndex) {
        checkFrameIndex(frameIndex);
        return mFrameNumberToFrameOffset[frameIndex];
    }

    private void checkFrameIndex(int frameIndex) {
        // An empty length list means zero frames, so every index is rejected.
        if (frameIndex < 0 || frameIndex >= numberOfFrames()) {
            throw new IllegalArgumentException("Unknown frame: " + frameIndex);
        }
    }

    private static long[] buildFrameNumberToFrameOffsetMap(List<Long> frameLengths) {
        long[] mapping = new long[frameLengths.size()];

        long offset = 0;
        int frameNumber = 0;

        for (long frameLength : frameLengths) {
            mapping[frameNumber++] = offset;
            // Each offset skips the previous frame's data plus its 8-byte item header, so lengths
            // [100, 50, 30] give offsets [0, 108, 166].
            offset += DATA_HEADER_BYTES + frameLength;
        }

        return mapping;
    }

}
