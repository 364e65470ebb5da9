package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.ImageId;

/**
 * Supplies, for one image, the list a CyclingSelector steps through.
 */
public interface ImageListSource
{
	public ImmutableList getImages(ImageId imageId);
}
