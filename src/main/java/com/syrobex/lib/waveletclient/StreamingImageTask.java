/*
 * Work item bound to one incoming streaming image, with a size.
 */
package com.syrobex.lib.waveletclient;

public interface StreamingImageTask {
	public IncomingStreamingImage getImage();
	public void execute();
	public long getSize();
}
