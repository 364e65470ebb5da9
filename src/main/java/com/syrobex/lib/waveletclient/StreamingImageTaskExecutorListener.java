/*
 * Receives a work queue's drain notice and each task failure from pool threads.
 */
package com.syrobex.lib.waveletclient;

public interface StreamingImageTaskExecutorListener {
	public void imageUpdated(StreamingImageTaskExecutor.StreamingImageWorkQueueProvider workQueue);
	public void handleException(Throwable e);
}
