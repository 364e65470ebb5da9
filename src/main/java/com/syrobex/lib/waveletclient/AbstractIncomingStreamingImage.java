/*
 * Base for an image received in pieces over a stream. It holds fixed metadata (id, format, sample
 * model, compressed size) and hands width, height, component count and bit depth to the sample
 * model. It also has a single-owner guard: a thread claims the image with setOwnerThread, and
 * checkThread then rejects use from any other thread.
 */
package com.syrobex.lib.waveletclient;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.j2cprotocol.ImageFormat;

import java.util.ConcurrentModificationException;

public abstract class AbstractIncomingStreamingImage implements IncomingStreamingImage {
	public static final double DEFAULT_SCALE = 1.0;
	public static final double DEFAULT_OFFSET = 0.0;

	private final ImageId mImageId;
	private final ImageFormat mImageFormat;
	private final ImageSampleModel mImageSampleModel;

	private final long mImageCompressedSize;

	/**
	 * A private lock guards the owner, so code that synchronizes on the image itself cannot block
	 * the check.
	 */
	private final Object mOwnerThreadLock = new Object();
	private Thread mOwnerThread = null;
	
	public AbstractIncomingStreamingImage(ImageId imageId, ImageFormat imageFormat, ImageSampleModel imageSampleModel, long imageCompressedSize) {
		// A zero or negative compressed size fails here with IllegalArgumentException, before any
		// field is set.
		Preconditions.checkArgument(imageCompressedSize > 0);
		
		mImageId = imageId;
		mImageFormat = imageFormat;
		mImageSampleModel = imageSampleModel;
		mImageCompressedSize = imageCompressedSize;
	}

	public ImageId getImageId() {
		return mImageId;
	}
	
	public ImageFormat getImageFormat() {
		return mImageFormat;
	}

	public int getImageWidth() {
		return mImageSampleModel.getImageWidth();
	}

	public int getImageHeight() {
		return mImageSampleModel.getImageHeight();
	}

	public int getImageNumberOfComponents() {
		return mImageSampleModel.getNumberOfImageComponents();
	}
	
	public int getImageBitDepth() {
		return mImageSampleModel.getImageBitDepth();
	}

	public long getImageCompressedSize() {
		return mImageCompressedSize;
	}
	
	/**
	 * Claims the image when it has no owner, or clears the owner when given null, and returns true
	 * in both cases. Otherwise the owner is left unchanged and the result says whether the caller
	 * named the current owner. Example: owner A, setOwnerThread(B) returns false; after
	 * setOwnerThread(null), setOwnerThread(B) succeeds.
	 */
	public final boolean setOwnerThread(Thread ownerThread) {
		synchronized (mOwnerThreadLock) {
			if (mOwnerThread == null || ownerThread == null) {
				mOwnerThread = ownerThread;
				return true;
			} else {
				return (mOwnerThread == ownerThread);
			}
		}
	}

	/**
	 * Throws ConcurrentModificationException both when no thread owns the image and when the
	 * calling thread is not the owner.
	 */
	public final void checkThread() {
		synchronized (mOwnerThreadLock) {
			if (mOwnerThread == null) {
				throw new ConcurrentModificationException("Attempted to use streaming image from outside of constructing thread: Owner thread " + System.identityHashCode(this)
						+ " is null");
			}
			if (Thread.currentThread() != mOwnerThread) {
				throw new ConcurrentModificationException("Attempted to use streaming image from outside of constructing thread: current thread is not equal and owner is alive. ");
			}
		}
	}
}
