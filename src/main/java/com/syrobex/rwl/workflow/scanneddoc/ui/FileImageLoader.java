/*
 * Loads image files on a bounded pool of threads and hands each result, passed through an optional
 * transformer, to an ImageLoaderCallback. Each request pairs a cancellable callable, which reads
 * and transforms the file, with an adapter that handles success, failure or cancellation. Both are
 * passed to CallableUtilities.executeAsync together with the event-thread invoker and this
 * loader's bounded executor. The TaskController that comes back is the caller's handle on the
 * task.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import GuiUtilities.Image.RenderingUtilities;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageTransformer;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.image.BufferedImage;
import java.io.File;

public class FileImageLoader implements ImageLoader {

	public static final ImageLoaderFactory FACTORY = new ImageLoaderFactory() {
		public ImageLoader createImageLoader(String threadName, int availableThreads) {
			return new FileImageLoader(threadName, availableThreads);
		}
	};

	private final BoundedExecutor mBoundedExecutor;

	private FileImageLoader(String threadName, int availableThreads) {
		DebugUtilities.printTrace("Creating "+threadName+" Image Loader with "+availableThreads+" threads.");
		// Each loader gets its own executor, sized by availableThreads.
		mBoundedExecutor = new BoundedExecutor(availableThreads);
	}

	public TaskController loadImage(final File file, final ImageLoaderCallback callback) {
		// The identity transformer delivers the image exactly as loaded.
		final ImageTransformer identityTransformer = ImageTransformer.IDENTITY;
		return loadImage(file, identityTransformer, callback);
	}

	public TaskController loadImage(final File file, final ImageTransformer imageTransformer, final ImageLoaderCallback callback) {
		CancellableCallable onEventThreadCallable = new CancellableCallable() {
			
			// Volatile because cancel may be called from a different thread than the one running
			// call.
			private volatile boolean mCancelled = false;
			
			public BufferedImage call() throws Exception {
				// When the task is cancelled before work starts, call returns null; handleSuccess
				// drops null, so the callback is never reached.
				if(mCancelled) {
					return null;
				}
				DebugUtilities.printDebug("Loading image: " + file.getAbsolutePath());
				BufferedImage inputImage = RenderingUtilities.loadCompatibleImage(file.toURI().toURL());
				return imageTransformer.transformImage(inputImage);
			}

			public void cancel() {
				mCancelled = true;
			}
		};
		CallAdapter<BufferedImage> fromOtherThreadCallable = new CallAdapter<BufferedImage>() {
			private boolean mCancelled;

			public void handleSuccess(BufferedImage image) {
				if(mCancelled) {
					return;
				}
				if(image == null) {
					return;
				}
				callback.imageReady(image);
			}

			// Any failure while loading or transforming is logged and reported to the callback as
			// errorOccured.
			public void handleException(Exception e) {
				DebugUtilities.printException("Error loading image "+file, e);
				callback.errorOccured();
			}

			public void handleCancel() {
				mCancelled = true;
			}
		};
		return CallableUtilities.executeAsync(onEventThreadCallable, fromOtherThreadCallable, Invoker.EVENT_THREAD_INVOKER, mBoundedExecutor);
	}


}
