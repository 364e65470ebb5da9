package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.awt.Point;

public abstract class ViewerTextOverlay implements Comparable<Object> 
{
	private final String label;
	private final String key;

	/**
	 * @param label
	 */
	public ViewerTextOverlay(String label)
	{
		// The key is derived from the label by splitCamelCase.
		this(label, AttributeLabels.splitCamelCase(label));
	}
	
	/**
	 * @param label
	 * @param key 
	 */
	public ViewerTextOverlay(String label, String key)
	{
		this.label = label;
		this.key = key;
		// Registration happens in this constructor, before any subclass fields are set.
		AttributeLabels.register(this);
	}
	
	public abstract String formatValue(Attributes attributes, ImageSeries imageSeries, ImageId imageId,
			ImageSeries exportImageSeries, ImageId exportImageId);

	/**
	 * @return the label of this overlay element.
	 */
	public String getLabel()
	{
		return label;
	}
	
	/**
	 * Returns the value of this overlay element for the given attributes.
	 * @param attributes the attributes of the displayed or exported image.
	 * @return the formatted value, or null by default.
	 */
	public String formatForState(Attributes attributes, boolean preferSituState)
	{
		return null;
	}
	
	public String formatAtPoint(Attributes attributes, Point point)
	{
		return null;
	}
	
	/**
	 * The unique key for uniquely identifying the overlay element.
	 * @return the unique key for uniquely identifying the overlay element.
	 */
	public String getKey()
	{
		return key;
	}	
	
	@Override
	public String toString()
	{
		return label;
	}

	@Override
	public int compareTo(Object o)
	{
		// Orders by key, then label, matching the two fields equals compares. A non-overlay
		// argument throws ClassCastException.
		ViewerTextOverlay e = (ViewerTextOverlay)o;
		int c = key.compareTo(e.key);
		if (c == 0)
		{
			c = label.compareTo(e.label);
		}
		return c;
	}

	public boolean isApplicable(Attributes attributes)
	{
		return false;
	}
	
	public void onActivated(Attributes attributes){}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison: overlays of different subclasses are never equal, even with the
		// same key and label.
		if (getClass() != obj.getClass())
			return false;
		ViewerTextOverlay other = (ViewerTextOverlay)obj;
		if (key == null)
		{
			if (other.key != null)
				return false;
		}
		else if (!key.equals(other.key))
			return false;
		if (label == null)
		{
			if (other.label != null)
				return false;
		}
		else if (!label.equals(other.label))
			return false;
		return true;
	}
}
