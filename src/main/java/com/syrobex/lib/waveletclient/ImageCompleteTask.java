/*
 * Marks a Kakadu streaming image as complete when the executor runs it. The task carries no image
 * data, so its reported size is 0.
 */
package com.syrobex.lib.waveletclient;

public class ImageCompleteTask implements StreamingImageTask {

    private final KduIncomingStreamingImage mStreamingImage;

    public ImageCompleteTask(KduIncomingStreamingImage streamingImage) {
        mStreamingImage = streamingImage;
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
        mStreamingImage.setImageComplete();
    }

}
