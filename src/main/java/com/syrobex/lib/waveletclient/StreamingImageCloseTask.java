/*
 * Task that closes one incoming streaming image when executed and reports a size of zero. A close
 * failure goes to the exception handler when one was given, and is only logged when the handler is
 * null. The task holds the image and handler for its whole life, and both are exposed through
 * getters.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.logging.DebugManager;

public class StreamingImageCloseTask implements StreamingImageTask {

	private final IncomingStreamingImage mStreamingImage;
	private final TaskExceptionHandler mExceptionHandler;

	public StreamingImageCloseTask(final IncomingStreamingImage streamingImage, TaskExceptionHandler exceptionHandler) {
		mStreamingImage = streamingImage;
		mExceptionHandler = exceptionHandler;
	}

	public IncomingStreamingImage getImage() {
		return mStreamingImage;
	}

	public TaskExceptionHandler getExceptionHandler() {
		return mExceptionHandler;
	}

	public long getSize() {
		return 0;
	}

	public void execute() {
		try {
			mStreamingImage.close();
		} catch (final StreamingImageException e) {
			if (mExceptionHandler == null ) {
				DebugManager.getDefault().printException("Failed to close streaming image.", e );
			} else {
				mExceptionHandler.handleException(e);
			}
		}
	}
}
