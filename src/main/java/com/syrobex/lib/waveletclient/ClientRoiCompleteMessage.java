/*
 * Queues a RoiCompleteTask for the Kakadu streaming image named by the message's image index. It
 * goes on the client's task executor, the same one that receives the header and increment tasks.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.RoiCompleteMessage;

public class ClientRoiCompleteMessage extends RoiCompleteMessage {

    public ClientRoiCompleteMessage(byte[] imageInputStream) {
        super(imageInputStream);
    }

    @Override
    public void process(Association association) throws J2cProtocolException {
        WaveletClient client = (WaveletClient) association;
        // The cast throws ClassCastException if the image found for this id is not a
        // KduIncomingStreamingImage.
        KduIncomingStreamingImage streamingImage = (KduIncomingStreamingImage) client.getStreamingImage(new ImageId(getImageIndex()));
        // Unlike the header and increment tasks, this task receives the buffer reference but no
        // current length.
        RoiCompleteTask task = new RoiCompleteTask(client, streamingImage, getBufferReference(), toString());
        client.getStreamingImageTaskExecutor().addTask(task);
    }
}
