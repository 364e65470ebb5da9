package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.ImageId;

/**
 * Steps through the list an ImageListSource gives for an image, one element per next() call,
 * wrapping to the start after the last.
 */
public class CyclingSelector
{
	private final ImageListSource source;
	private int index = 0;

	public CyclingSelector(final ImageListSource source)
	{
		this.source = source;
	}

	public LutPreset next(final ImageId imageId)
	{
		final ImmutableList list = source.getImages(imageId);
		advance(list);
		return (LutPreset) list.get(index);
	}

	private void advance(final ImmutableList list)
	{
		// The index moves before it is read, so the first call returns index 1, or index 0 for a
		// one-element list. An empty list throws on get(0).
		index++;
		if (index >= list.size())
			index = 0;
	}
}
