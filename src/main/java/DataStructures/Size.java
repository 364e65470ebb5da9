package DataStructures;

/**
 * Represents a length and width to be associated with any object.
 * Sizes are always stored in millimeters; the factory methods convert
 * from their unit, and the getters return millimeters.
 */
public class Size
{

	/** 1 inch is 25.4 millimeters */
	public static final double MM_PER_INCH = 25.4;

	private final double mWidth;
	private final double mHeigh;



	/**
	 * Init the Size object with a specified width and height in millimeters.
	 * @param width width of the object
	 * @param height height of the object
	 */
	private Size(double width, double height)
	{
		mWidth = width;
		mHeigh = height;
	}



	/**
	 * Gets the width of this object
	 * @return the width of this object
	 */
	public double getWidth()
	{
		return mWidth;
	}



	/**
	 * Gets the height of this object
	 * @return the height of this object
	 */
	public double getHeight()
	{
		return mHeigh;
	}



	/**
	 * Returns a string representation of the size object
	 */
	@Override
	public String toString()
	{
		return "" + mWidth + "x" + mHeigh + " [mm]";
	}



	/**
	 * Creates a size object in millimertes
	 * @param width
	 * @param height
	 * @return the created size object
	 */
	public static Size inMM(double width, double height)
	{
		return new Size(width, height);
	}



	/**
	 * Creates a size object in centimeters
	 * @param width
	 * @param height
	 * @return the created size object
	 */
	public static Size inCM(double width, double height)
	{
		// One centimeter is 10 mm, e.g. inCM(2.5, 4) stores 25.0 x 40.0.
		return new Size(width * 10.0, height * 10.0);
	}



	/**
	 * Creates a size object in inches
	 * @param width
	 * @param height
	 * @return the created size object
	 */
	public static Size inIN(double width, double height)
	{
		// For example inIN(2, 1) stores 50.8 x 25.4.
		return new Size(width * MM_PER_INCH, height * MM_PER_INCH);
	}
}
