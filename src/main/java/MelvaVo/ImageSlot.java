package MelvaVo;

/**
 * The size of the images of one dataset: how many, their rows and columns and the most frames
 * (components) one of them holds.
 */
public class ImageSlot
{
	private final int count;

	public ImageSlot(int count, int rows, int columns, int frames)
	{
		// Only the count is read; the image geometry comes from the series header.
		this.count = count;
	}

	/**
	 * The count as given; no check rules out zero or negative values.
	 */
	public int getCount()
	{
		return count;
	}
}
