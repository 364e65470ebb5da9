package com.garberex.dicom.image;

import java.awt.image.ColorModel;

/**
 * Extends the ColorModel class to provide the system for grayscale values.
 *
 * @see java.awt.image.ColorModel
 */
public class GrayColorModel extends ColorModel
{
	private int		max		= 0;
	private int		min		= 0;
	private int[]	grays;






	/**
	 *
	 * Build and fill the grayscale table corresponding to the number of Bits per Pixel;
	 * build a map of the length (max + 1 - min).
	 *
	 */
	private void constructTable()
	{
		// The table covers the pixel values from min to max. A pixel is looked up at pixel - min,
		// so a value outside that range throws ArrayIndexOutOfBoundsException.
		grays = new int[max + 1 - min];

		int i;
		// With exactly 256 entries each index maps to itself. Otherwise max must exceed min,
		// because the ramp divides by max - min.
		if ( max + 1 - min == 256 )
		{
			for( i = 0; i < 256; i++ )
				grays[i] = 255 << 24 | ( ( i & 255 ) << 16 ) | ( ( i & 255 ) << 8 ) | ( i & 255 );
		}
		else
		{
			i=0;
			for ( int j = min; j < max + 1; j++, i++ )
			{
				// For example, min 0 and max 4095 give gray 127 at j = 2048.
				int gray = (j - min) * 255 / (max - min);
				grays[i] = 255 << 24 | ((gray & 255) << 16) | ((gray & 255) << 8) | (gray & 255) ;
			}
		}
	}




	/**
	 *
	 * Change the grayscale values according to window and level.
	 * All the pixel values under level are displayed as black, all over level + width as white and all pixel
	 * values between level and level + width as a 0-to-255 map.
	 *
	 */
	private void adjustTable( int width, int level )
	{
		for ( int i = 0; i < grays.length; i++ )
		{
			// level is the lower edge of the window, not its center. For example, with min 0,
			// level 50 and width 100, index 150 maps to 255 and index 151 maps to white. width
			// must be nonzero, because it is used as a divisor.
			if ( i < level - min )
				grays[i] = 255 << 24 | ( 0 << 16 ) | ( 0 << 8 ) | 0 ;
			else if ( i > level - min + width )
				grays[i] = 255 << 24 | ( 255 << 16 ) | ( 255 << 8 ) | 255 ;
			else
			{
				int gray = (i - (level - min)) * 255 / (width);
				grays[i] = 255 << 24 | ((gray & 255) << 16) | ((gray & 255) << 8) | (gray & 255) ;
			}
		}
	}




	/**
	 *
	 * Construction of a grayscale color model
	 *
	 * @param bitsPerPixel The number of bits in a pixel
	 */
	public GrayColorModel( int bitsPerPixel )
	{
		// For example, 12 bits gives max 4095 and min 0.
		this( bitsPerPixel, ( 1 << bitsPerPixel ) - 1 );
	}




	/**
	 *
	 * Construction of a grayscale color model with min = 0
	 *
	 * @param bitsPerPixel The number of bits in a pixel
	 * @param gr_max Maximum grayscale value
	 */
	public GrayColorModel( int bitsPerPixel, int gr_max )
	{
		super( bitsPerPixel );
		pixel_bits = bitsPerPixel;
		max=gr_max;
		constructTable();
	}




	/**
	 *
	 * Construction of a grayscale color model
	 *
	 * @param bitsPerPixel The number of bits in a pixel
	 * @param gr_min Minimum grayscale value
	 * @param gr_max Maximum grayscale value
	 */
	public GrayColorModel( int bitsPerPixel, int gr_min, int gr_max )
	{
		super( bitsPerPixel );
		pixel_bits = bitsPerPixel;
		min=gr_min;
		max=gr_max;
		constructTable();
	}




	/**
	 *
	 * Change the color values by calling adjustTable(...)
	 *
	 * @param wlv WL object containing new window and level values that are used for setting a new greyscale palette
	 */
	public void setWindowLevel( WL wlv )
	{
		adjustTable( wlv.window, wlv.level );
	}




	/**
	 * @see java.awt.image.ColorModel#getAlpha(int)
	 */
	public int getAlpha( int pixel )
	{
		// Every pixel is opaque.
		return 255;
	}




	/**
	 * @see java.awt.image.ColorModel#getRed(int)
	 */
	public int getRed( int pixel )
	{
		// The pixel must lie between min and max inclusive.
		return grays[pixel - min] & 255;
	}




	/**
	 * @see java.awt.image.ColorModel#getGreen(int)
	 */
	public int getGreen( int pixel )
	{
		return grays[pixel - min] & 255;
	}




	/**
	 * @see java.awt.image.ColorModel#getBlue(int)
	 */
	public int getBlue( int pixel )
	{
		return grays[pixel - min] & 255;
	}




	/**
	 * @see java.awt.image.ColorModel#getRGB(int)
	 */
	public int getRGB( int pixel )
	{
		return grays[pixel - min];
	}




	/**
	 * @return Maximum grayscale value
	 */
	public int getMax()
	{
		return max;
	}




	/**
	 * @return Minimum grayscale value
	 */
	public int getMin()
	{
		return min;
	}
}
