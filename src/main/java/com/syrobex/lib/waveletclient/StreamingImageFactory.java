/*
 * Contract for building an IncomingStreamingImage from its format, image id, sample model, frame
 * count, immutable properties and client manager; failure is signalled by StreamingImageException.
 */
package com.syrobex.lib.waveletclient;

import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.j2cprotocol.ImageFormat;

public interface StreamingImageFactory {
	
	public IncomingStreamingImage createImage(final ImageFormat format,
			final ImageId imageId, final ImageSampleModel sampleModel,
			final long numFrames, final ImmutableMap<String, Object> props,
			final WaveletClientManager waveletClientManager) throws StreamingImageException;
	
}
