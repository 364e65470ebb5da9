/*
 * An event whose series UID, image id and quality status are set once at construction and read
 * back through getters.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.ImageId;

import java.util.EventObject;

/**
 * ImageQualityEvent reports the quality status of an image of a series.
 */
public class ImageQualityEvent extends EventObject 
{
	private final String seriesUid;
	private final ImageId imageId;
	private final ImageQualityEventType status;
	
	public ImageQualityEvent(Object source, String seriesUid, ImageId imageId, ImageQualityEventType status)
	{
		super(source);
		// The series UID and image id must be non-null, or a NullPointerException is thrown before
		// any field is set. The status is not checked and may be null.
		Preconditions.checkNotNull(seriesUid);
		Preconditions.checkNotNull(imageId);
		this.seriesUid = seriesUid;
		this.imageId = imageId;
		this.status = status;
	}

	public String getSeriesUid()
	{
		return seriesUid;
	}

	public ImageQualityEventType getStatus()
	{
		return status;
	}

	public ImageId getImageId()
	{
		return imageId;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Gives text such as "ImageQualityEvent seriesUid=[1.2.3] imageId=[…] status=[…]", using
		// each value's own toString.
		builder.append("ImageQualityEvent seriesUid=[").append(seriesUid).append("] ");
		builder.append("imageId=[").append(imageId).append("] ");
		builder.append("status=[").append(status).append("]");
		return builder.toString();
	}
}
