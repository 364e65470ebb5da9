/*
 * Turns a received Kakadu increment message into a KduIncrementTask for the streaming image named
 * by the message's image index. It then queues the task on the client's task executor.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.KduIncrementMessage;

public class ClientKduIncrementMessage extends KduIncrementMessage {

    public ClientKduIncrementMessage(byte[] imageInputStream) {
        super(imageInputStream);
    }

    @Override
    public void process(Association association) throws J2cProtocolException {
        WaveletClient client = (WaveletClient) association;
        // The cast throws ClassCastException if the image found for this id is not a
        // KduIncomingStreamingImage.
        KduIncomingStreamingImage streamingImage = (KduIncomingStreamingImage) client.getStreamingImage(new ImageId(getImageIndex()));
        // This is the same buffer-reference-plus-length pair the header message passes, so the
        // task reads up to the current length.
        KduIncrementTask task = new KduIncrementTask(client, streamingImage, getBufferReference(), getCurrentBufferLength(), toString());
        client.getStreamingImageTaskExecutor().addTask(task);
    }
}
