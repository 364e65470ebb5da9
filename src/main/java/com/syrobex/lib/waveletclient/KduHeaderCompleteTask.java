/*
 * Queued task that ends the header phase of a kdu-streamed image. It carries no payload, so
 * getSize is 0. A StreamingImageException is logged on the client and turned into a disconnect
 * message for the source object with code 2.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Message;

public class KduHeaderCompleteTask implements StreamingImageTask {
    private final WaveletClient mClient;
    private final KduIncomingStreamingImage mStreamingImage;
    private final String mSourceObject;

    public KduHeaderCompleteTask(WaveletClient client, KduIncomingStreamingImage streamingImage, String sourceObject) {
        mClient = client;
        mStreamingImage = streamingImage;
        mSourceObject = sourceObject;
    }

    @Override
    public IncomingStreamingImage getImage() {
        return mStreamingImage;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public void execute() {
        try {
            mStreamingImage.finishHeaderPhase();
        } catch (StreamingImageException e) {
            mClient.error("Caught exception - diconnecting: " + e, e);
            mClient.setDisconnectMessage(Message.createDisconnectMessage(mSourceObject, 2, e));
        }
    }
}
