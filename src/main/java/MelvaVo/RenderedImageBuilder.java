package MelvaVo;

import java.awt.image.RenderedImage;

/**
 * builder for {@link PreviewImage} objects
 */
public class RenderedImageBuilder
{
	/**
	 * Unset values build with a null file name and image, one column, one row and an X scale of 1.
	 */
	private static final int DEFAULT_COLUMNS = 1;
	private static final double DEFAULT_SCALE = 1;
	private static final double DEFAULT_OFFSET = 0;
	private String fileName;
	private RenderedImage image;
	private int columns = DEFAULT_COLUMNS;
	private int rows = DEFAULT_COLUMNS;
	private double scaleX = DEFAULT_SCALE;
	private double scaleY = DEFAULT_OFFSET;

	/**
	 * set the source file name
	 * 
	 * @param value
	 *            a file name or null
	 */
	public void setFileName(final String value)
	{
		fileName = value;
	}

	/**
	 * set the rendered image
	 * 
	 * @param value
	 *            the image that will be built
	 */
	public void setImage(final RenderedImage value)
	{
		image = value;
	}

	/**
	 * set the number of columns. defaults to 1 if not set
	 * 
	 * @param value
	 *            the number of columns that the UI should show
	 */
	public void setColumns(final int value)
	{
		columns = value;
	}

	/**
	 * set the number of rows. defaults to 1 if not set
	 * 
	 * @param value
	 *            the number of rows that the UI should show
	 */
	public void setRows(final int value)
	{
		rows = value;
	}

	/**
	 * set the scale factor of the X axis. Default value is {@value #DEFAULT_SCALE}
	 * 
	 * @param value
	 *            scale factor of the X axis
	 */
	public void setScaleX(final double value)
	{
		scaleX = value;
	}

	/**
	 * set the scale factor of the Y axis. Default value is {@value #DEFAULT_OFFSET}
	 * 
	 * @param value
	 *            scale factor of the Y axis
	 */
	public void setScaleY(final double value)
	{
		scaleY = value;
	}

	/**
	 * build a {@link PreviewImage} from the internal state
	 * 
	 * @return The constructed object is returned.
	 */
	public PreviewImage build()
	{
		// Each call creates a new PreviewImage from the current values, so the builder can be
		// reused. No value is checked here: zero or negative counts and a null image are passed
		// through unchanged.
		return new PreviewImage(fileName, image, columns, rows, scaleX, scaleY);
	}
}
