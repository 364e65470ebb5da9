/*
 * Queues a chunk of header bytes for a kdu-streamed image. execute passes the copy and its valid
 * length to transferHeaders, and a StreamingImageException is logged on the client and turned into
 * a disconnect message for the source object with code 2.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Message;

import java.util.Arrays;

public class KduHeaderTask implements StreamingImageTask {
    private final WaveletClient mClient;
    private final KduIncomingStreamingImage mStreamingImage;
    private final byte[] mBufferReference;
    private final int mCurrentBufferLength;
    private final String mSourceObject;

    public KduHeaderTask(WaveletClient client, KduIncomingStreamingImage streamingImage, byte[] buffer,
            int currentBufferLength, String sourceObject) {
        mClient = client;
        mStreamingImage = streamingImage;
        // The whole array is copied, and the count of valid bytes travels separately in
        // mCurrentBufferLength.
        mBufferReference = Arrays.copyOf(buffer, buffer.length);
        mCurrentBufferLength = currentBufferLength;
        mSourceObject = sourceObject;
    }

    @Override
    public IncomingStreamingImage getImage() {
        return mStreamingImage;
    }

    @Override
    public long getSize() {
        // Reports the valid byte count, not the length of the copied array.
        return mCurrentBufferLength;
    }

    @Override
    public void execute() {
        try {
            mStreamingImage.transferHeaders(mBufferReference, mCurrentBufferLength);
        } catch (StreamingImageException e) {
            mClient.error("Caught exception - diconnecting: " + e, e);
            mClient.setDisconnectMessage(Message.createDisconnectMessage(mSourceObject, 2, e));
        }
    }
}
