/*
 * Callbacks from the streaming client to its user covering streaming need, transfer start,
 * instance and image progress, overlay data, series completion and errors.
 */
package com.syrobex.lib.waveletclient;

public interface WaveletClientListener {

	public void requireStreaming(boolean required);

	public void prepareForDataTransfer();

	public void sopInstanceInfoComplete(String tcpId);

	public void bitmapOverlayDataReceived(String sopInstanceUid, int bitmapNumber, byte[] data);

	public void imageUpdated(IncomingStreamingImage incomingStreamingImage);

	public void seriesStreamingComplete();

	public void reportError(Throwable e);

}
