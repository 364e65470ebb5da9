/*
 * Client handling for the end of an image. It finds the streaming image by its index, casts it to
 * the KDU type, and queues an ImageCompleteTask on the client's executor instead of finishing the
 * image on the thread that reads messages.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.ImageCompleteMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;

public class ClientImageCompleteMessage extends ImageCompleteMessage {

	public void process(Association association) throws J2cProtocolException {
		WaveletClient client = (WaveletClient)association;
		KduIncomingStreamingImage incomingStreamingImage = (KduIncomingStreamingImage) client.getStreamingImage(new ImageId(getImageIndex()));
		
		ImageCompleteTask task = new ImageCompleteTask(incomingStreamingImage);
		
		client.getStreamingImageTaskExecutor().addTask(task);
		
	}

}
