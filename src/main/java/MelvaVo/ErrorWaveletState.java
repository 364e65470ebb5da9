/*
 * An ImageStateStore that resets the given session series on construction and then does nothing
 * useful. Its image list is a single EMPTY key and its persistent ID map is always empty.
 * Selection and stacking requests throw IllegalStateException, and perform and
 * setPersistentImageIds do nothing.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public class ErrorWaveletState implements ImageStateStore
{
	private static final String STATE_NAME = "Error Wavelet Generator State";
	/**
	 * One shared immutable one-element list, returned by every getImages call of every instance.
	 */
	private static ImmutableList handledRequests = ImmutableList.of(MammographyImageKey.EMPTY);

	public ErrorWaveletState(SessionSeries series)
	{
		series.resetState();
	}

	@Override
	public String getName()
	{
		return "Error Wavelet Generator State";
	}

	@Override
	public ImmutableList getImages()
	{
		return handledRequests;
	}

	@Override
	public void setSelectedKeys(ImmutableSet keys)
	{
		throw new IllegalStateException(getName() + ": Thumbnail requests are not unpected while in this state.");
	}

	@Override
	public void setImageIndex(ImageKey imageKey, int indexOffset)
	{
		throw new IllegalStateException(getName() + ": Stacking requests are not unpected while in this state.");
	}

	@Override
	public ImmutableMap getPersistentImageIds()
	{
		return ImmutableMap.of();
	}

	/**
	 * Incoming maps are discarded, so getPersistentImageIds keeps returning an empty map.
	 */
	@Override
	public void setPersistentImageIds(ImmutableMap map)
	{
	}

	@Override
	public void perform()
	{
	}
}
