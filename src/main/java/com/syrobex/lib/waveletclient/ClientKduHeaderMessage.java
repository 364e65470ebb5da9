/*
 * Turns a received Kakadu header message into a KduHeaderTask for the streaming image named by the
 * message's image index. It hands that task to the client's task executor, so the header bytes are
 * applied when the executor runs the task rather than inside process.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.KduHeaderMessage;

public class ClientKduHeaderMessage extends KduHeaderMessage {

    public ClientKduHeaderMessage(byte[] imageInputStream) {
        super(imageInputStream);
    }

    @Override
    public void process(Association association) throws J2cProtocolException {
        WaveletClient client = (WaveletClient) association;
        KduIncomingStreamingImage streamingImage = (KduIncomingStreamingImage) client.getStreamingImage(new ImageId(getImageIndex()));
        // The task gets the message's buffer reference together with its current length. Only that
        // many bytes of the buffer hold this message's data, and the buffer is not copied here.
        KduHeaderTask task = new KduHeaderTask(client, streamingImage, getBufferReference(), getCurrentBufferLength(), toString());
        client.getStreamingImageTaskExecutor().addTask(task);
    }
}
