/*
 * Handles a received Kakadu header-complete message. It looks up the Kakadu streaming image for
 * the message's image index and queues a KduHeaderCompleteTask on the client's task executor
 * instead of changing the image directly.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.KduHeaderCompleteMessage;

public class ClientKduHeaderCompleteMessage extends KduHeaderCompleteMessage {

    @Override
    public void process(Association association) throws J2cProtocolException {
        // The cast throws ClassCastException if this message arrives on an association that is not
        // a WaveletClient.
        WaveletClient client = (WaveletClient) association;
        KduIncomingStreamingImage streamingImage = (KduIncomingStreamingImage) client.getStreamingImage(new ImageId(getImageIndex()));
        KduHeaderCompleteTask task = new KduHeaderCompleteTask(client, streamingImage, toString());
        client.getStreamingImageTaskExecutor().addTask(task);
    }
}
