/*
 * Client handling for image info. It creates the client's streaming image from the format, index,
 * compressed size and properties. The image data and completion messages later find this image by
 * the same index.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.ImageInfoMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;

public class ClientImageInfoMessage extends ImageInfoMessage {

	public void process(Association association) throws J2cProtocolException {
		WaveletClient client = (WaveletClient)association;

		client.createStreamingImage(getImageFormat(), new ImageId(getImageIndex()), getImageCompressedSize(), getImageProperties());
	}
}
