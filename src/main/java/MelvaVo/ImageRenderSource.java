package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.VoiLutTransform;

/**
 * Gives, for one image, its VOI LUT transform and a list of images.
 */
public interface ImageRenderSource
{
	public VoiLutTransform getLut(ImageId imageId);

	public ImmutableList getImages(ImageId imageId);
}
