/*
 * Client handling for a bitmap overlay message. It casts the association to WaveletClient, which
 * fails with ClassCastException for any other type, and passes on the SOP instance UID, overlay
 * number and compressed bitmap.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.BitmapOverlayMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;

public class ClientBitmapOverlayMessage extends BitmapOverlayMessage {

	public void process(Association association) throws J2cProtocolException {
		WaveletClient client = (WaveletClient)association;
		client.bitmapOverlayDataReceived(getSopInstanceUid(),getOverlayNumber(),getCompressedBitmap());
	}
}
