/*
 * Holds a private copy of a region-of-interest byte buffer and, when executed, builds a
 * RegionOfInterest from it and marks that region complete on the streaming image. Errors from that
 * step do not escape; they become a disconnect message set on the client.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.Message;
import com.syrobex.lib.j2cprotocol.RegionOfInterest;

import java.util.Arrays;

public class RoiCompleteTask implements StreamingImageTask {

	private final WaveletClient mClient;
	private final KduIncomingStreamingImage mStreamingImage;
	private final byte[] mBufferReference;
	private final String mSourceObject;

	public RoiCompleteTask(
			final WaveletClient client, final KduIncomingStreamingImage streamingImage,
			final byte[] bufferReference, final String sourceObject) {
		mClient = client;
		mStreamingImage = streamingImage;

		// ensure that the underlying buffer stays the same
		mBufferReference = Arrays.copyOf(bufferReference, bufferReference.length);

		mSourceObject = sourceObject;
	}

	public IncomingStreamingImage getImage() {
		return mStreamingImage;
	}

	public long getSize() {
		// The size is that of the copy taken in the constructor, so later changes to the caller's
		// array do not affect it.
		return mBufferReference.length;
	}

	public void execute() {
		try {
			// The buffer is decoded only when the task runs, so the constructor does no protocol
			// checking.
			final RegionOfInterest roi = new RegionOfInterest(mBufferReference);
			mStreamingImage.setRoiComplete(roi);
		} catch (final J2cProtocolException e) {
			// Protocol and image errors do not escape execute(); both become a disconnect message
			// on the client. Only image errors are also logged.
			final DisconnectMessage msg = Message.createDisconnectMessage(mSourceObject, 2, e);
			mClient.setDisconnectMessage(msg);
		} catch (StreamingImageException e) {
			mClient.error("Caught exception - diconnecting: " + e, e);
			final DisconnectMessage msg = Message.createDisconnectMessage(mSourceObject, 2, e);
			mClient.setDisconnectMessage(msg);
		}
	}
}
