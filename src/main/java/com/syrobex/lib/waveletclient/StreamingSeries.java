/*
 * Contract for a series that holds incoming streaming images keyed by image id, from creation
 * through closing. It also reports the series' total image count and whether streaming has
 * finished.
 */
package com.syrobex.lib.waveletclient;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.j2cprotocol.ImageFormat;

public interface StreamingSeries {

	public int getSeriesTotalImageCount();

	public void createImage(ImageFormat format, ImageId imageId,
		ImageSampleModel sampleModel, long streamId, ImmutableMap attributes, boolean streamed)
		throws StreamingImageException;

	public IncomingStreamingImage getImage(ImageId imageId);

	public ImmutableList getImages();

	public void closeImage(IncomingStreamingImage image);
	public void closeImages();
	public void closeImagesAndWait();

	public void invalidate();

	public boolean isStreamingComplete();

}
