/*
 * Compares two ImageId values and returns an int ordering result.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public abstract interface ImageIdComparator
{
	public abstract int compare(ImageId first, ImageId second);
}
