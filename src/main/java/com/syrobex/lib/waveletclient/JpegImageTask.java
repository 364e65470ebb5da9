/*
 * Queues one JPEG payload as a streaming task: execute hands the payload to its image in one
 * piece, and getSize reports its length in bytes.
 */
package com.syrobex.lib.waveletclient;

import java.util.Arrays;

public class JpegImageTask implements StreamingImageTask {
    private final JpegIncomingStreamingImage mStreamingImage;
    private final byte[] mBuffer;

    public JpegImageTask(JpegIncomingStreamingImage streamingImage, byte[] buffer) {
        mStreamingImage = streamingImage;
        // The copy keeps the queued bytes fixed if the caller later reuses its buffer.
        mBuffer = Arrays.copyOf(buffer, buffer.length);
    }

    @Override
    public IncomingStreamingImage getImage() {
        return mStreamingImage;
    }

    @Override
    public long getSize() {
        return mBuffer.length;
    }

    @Override
    public void execute() {
        mStreamingImage.transferData(mBuffer);
    }
}
