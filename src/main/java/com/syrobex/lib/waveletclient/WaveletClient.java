/*
 * Protocol client that builds outgoing messages from the connection state and forwards image,
 * series and overlay events to its WaveletClientManager. While unconnected it advances the state
 * and sends a connect request. During data exchange it sends, in priority order, pending series
 * settings, then a changed active-image list, then one ROI request. Setters only record a pending
 * change and call wakeup; executor failures are stored and rethrown on the next iteration.
 */
package com.syrobex.lib.waveletclient;

import StringUtilities.PrintfFormat;

import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.j2cprotocol.ActiveImageRequestMessage;
import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.ImageFormat;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.Message;
import com.syrobex.lib.j2cprotocol.RoiRequestMessage;
import com.syrobex.lib.j2cprotocol.SeriesSettingsMessage;
import com.syrobex.lib.j2cprotocol.State;

public class WaveletClient extends AbstractWaveletClient {

	/**
	 * Throughput and read share are logged only past 500 unpaused ms and 0.1 MB read.
	 */
	private static final long MIN_TIME_FOR_LOGGING = 500;
	private static final double MIN_MEGA_BYTES_READ_FOR_LOGGING = 0.1;

	private final StreamingImageTaskExecutor mStreamingImageTaskExecutor;

	private final WaveletClientManager mManager;

	/**
	 * Guards mSeriesSettingsMessage, which setDefaultCompressionFraction fills and
	 * getSeriesSettingsMessage takes and clears.
	 */
	private final Object mLockForSeriesSettings = new Object();
	private SeriesSettingsMessage mSeriesSettingsMessage = null;

	private volatile boolean mActiveImagesChanged = false;
	private volatile Throwable mTaskExecutorException;


	public WaveletClient(WaveletClientManager manager, ProxyClient proxyClient,
			String threadName, StreamingImageTaskExecutor streamingImageTaskExecutor, LogDebugInfo info) {
		super(proxyClient, threadName, info);
		mManager = manager;
		mStreamingImageTaskExecutor = streamingImageTaskExecutor;
		mTaskExecutorException = null;
	}

	public void setDefaultCompressionFraction(double defaultCompressionFraction) {
		synchronized (mLockForSeriesSettings) {
			if (mSeriesSettingsMessage == null) {
				mSeriesSettingsMessage = new SeriesSettingsMessage();
			}
			mSeriesSettingsMessage.setDefaultCompressionFraction(defaultCompressionFraction);
		}
		wakeup();
	}

	public void prepareForDataTransfer() {
		mManager.prepareForDataTransfer();
	}

	public StreamingImageTaskExecutor getStreamingImageTaskExecutor() {
		return mStreamingImageTaskExecutor;
	}

	/**
	 * Stores the failure only while isServicing is true and returns false otherwise; a second call
	 * before the next iteration replaces the first.
	 */
	public synchronized boolean setTaskExecutorException(Throwable e) {
		if (!isServicing()) {
			return false;
		}

		mTaskExecutorException = e;

		return true;
	}

	@Override
	public synchronized void handleNextIteration() {
		if (mTaskExecutorException == null) {
			return;
		}

		Throwable e = mTaskExecutorException;
		mTaskExecutorException = null;

		throw new RuntimeException(e);
	}

	@Override
	public Message createOutgoingMessage() {
		Message message = null;

		if (getState() == State.UNCONNECTED) {
			trace("Sending connect request");

			advanceState(null);

			message = createConnectRequestMessage();

		} else if (getState() == State.DATA_EXCHANGE) {

			message = getSeriesSettingsMessage();

			if (message == null) {
				message = getActiveImageMessage();
			}

			if (message == null) {
				message = createRoiRequestMessage();
			}
		}

		// Null when nothing is pending or the state is neither UNCONNECTED nor DATA_EXCHANGE.
		return message;
	}

	/**
	 * Hands the pending settings out at most once; repeated setDefaultCompressionFraction calls
	 * before the send update the same message.
	 */
	private Message getSeriesSettingsMessage() {
		synchronized (mLockForSeriesSettings) {
			if (mSeriesSettingsMessage != null) {
				SeriesSettingsMessage message = mSeriesSettingsMessage;
				mSeriesSettingsMessage = null;
				return message;
			}
		}
		return null;
	}

	private Message createRoiRequestMessage() {
		byte[] outputBuffer = getOutputBuffer();
		// We need to notify the server what the ROI is
		// one at a time
		Iterable<IncomingStreamingImage> images = mManager.getStreamingImages();
		for (IncomingStreamingImage image : images) {
			if (image.haveRoiRequest()) {
				try {
					// The ROI is written into the shared output buffer, bounded by its length;
					// size is the byte count used.
					int size = image.serializeRoi(outputBuffer, outputBuffer.length);
					int seriesHeaderIndex = image.getImageId().getSeriesHeaderIndex();
					return new RoiRequestMessage(outputBuffer, seriesHeaderIndex, size);
				} catch (StreamingImageException e) {
					String reason = "Caught error - disconnecting: " + e.toString();
					error(reason, e);
					// A serialization failure becomes a DisconnectMessage with code 2 rather than
					// propagating.
					return new DisconnectMessage(2, e.toString());
				}
			}
		}
		return null;
	}

	private Message getActiveImageMessage() {
		Message message = null;
		if (mActiveImagesChanged) {
			// Clearing before reading the list means a concurrent setActiveImages is never lost,
			// at worst causing one extra message.
			mActiveImagesChanged = false;
			message = new ActiveImageRequestMessage(mManager.getActiveImages());
		}
		return message;
	}

	public void setActiveImages() {
		mActiveImagesChanged = true;
		wakeup();
	}

	public void createStreamingImage(ImageFormat format, ImageId imageId, long streamId, ImmutableMap attributes) throws J2cProtocolException {
		mManager.createStreamingImage(format, imageId, streamId, attributes);
	}

	public IncomingStreamingImage getStreamingImage(ImageId imageId) throws J2cProtocolException {
		return mManager.getStreamingImage(imageId);
	}

	public void setSeriesHeader(SeriesHeader seriesHeader) throws J2cProtocolException {
		// The pause state is set before the header reaches the manager.
		setPauseState();
		mManager.setSeriesHeader(seriesHeader);
	}

	public void allRequestedDataReceived() {
		mManager.allRequestedDataReceived();
	}

	public void bitmapOverlayDataReceived(String sopInstanceUid, int bitmapNumber, byte[] bitmapData) {
		mManager.bitmapOverlayDataReceived(sopInstanceUid, bitmapNumber, bitmapData);
	}

	@Override
	public void logConnectionStats() {
		PrintfFormat pf = new PrintfFormat("%.3f");

		// Get times in ms
		long connectionTime = getConnectionStopWatch().getCumulativeTime();
		long readTime = getReadStopWatch().getCumulativeTime();
		long pauseTime = getPauseStopWatch().getCumulativeTime();

		String totalTimeSeconds = pf.sprintf(((double) connectionTime) / 1000.0) + " s";
		String readTimeSeconds = pf.sprintf(((double) readTime) / 1000.0) + " s";
		String pauseTimeSeconds = pf.sprintf(((double) pauseTime) / 1000.0) + " s";

		// Bytes to MB: 3,145,728 bytes gives 3.000 MB.
		double mBytesRead = (double) getBytesRead() / (1024.0 * 1024.0);
		StringBuffer buf = new StringBuffer("Connection closed after " + totalTimeSeconds + ", "
				+ pf.sprintf(mBytesRead) + " MB read" + ", paused for " + pauseTimeSeconds
				+ ", blocked or reading for " + readTimeSeconds);

		// Exclude the time we spent paused in the interest of comparing actual
		// read speed
		long nonPauseTime = connectionTime - pauseTime;
		long nonPauseReadTime = readTime - pauseTime;

		if (mBytesRead > MIN_MEGA_BYTES_READ_FOR_LOGGING && nonPauseTime > MIN_TIME_FOR_LOGGING) {
			// Read throughput should include only time we were unpaused
			double read_throughput = 1000 * (mBytesRead / (double) (nonPauseTime));
			// % time reading is the unpaused read time divided by the unpaused total time
			double read_pct = 100.0 * ((double) nonPauseReadTime / nonPauseTime);

			buf.append(". Read throughput = " + pf.sprintf(read_throughput) + " MB/s");
			buf.append(", percent time reading = " + pf.sprintf(read_pct) + "%");
		}
		buf.append(".");

		trace(buf.toString());
	}
}
