/*
 * Client handling for JPEG image data. It finds the streaming image by its index, casts it to the
 * JPEG type, and queues a JpegImageTask carrying the image buffer on the client's executor, where
 * the data is applied later.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.JpegImageMessage;

public class ClientJpegImageMessage extends JpegImageMessage {

	public void process(Association association) throws J2cProtocolException {
		WaveletClient client = (WaveletClient)association;
		
		JpegIncomingStreamingImage incomingStreamingImage = (JpegIncomingStreamingImage) client.getStreamingImage(new ImageId(getImageIndex()));
		
		JpegImageTask task = new JpegImageTask(incomingStreamingImage, getImageBuffer());
		
		client.getStreamingImageTaskExecutor().addTask(task);
	}
}
