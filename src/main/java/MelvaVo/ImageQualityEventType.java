/*
 * Status values for image-quality events, each carrying a description that toString returns.
 * equals is not overridden, so ImageQualityManager matches statuses by identity with the two
 * constants.
 */
package MelvaVo;

public final class ImageQualityEventType
{
	public static final ImageQualityEventType IMAGE_QUALITY_REQUEST = new ImageQualityEventType("Image Quality Request");
	public static final ImageQualityEventType IMAGE_QUALITY_REACHED = new ImageQualityEventType("Image Quality Reached");

	private String description;
	
	public ImageQualityEventType(String description)
	{
		this.description = description;
	}

	public String toString()
	{
		return description;
	}
}
