package com.garberex.dicom.image;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;

/**
 * This class contains additional informations about pixel data and their integration for the use in ImageIO plugin.
 * 
 */
public class DicomImageInfo
{
	/*
	 * Photometric Intepretation fields
	 */
	public static final int	MONOCHROME1		= 0;
	public static final int	MONOCHROME2		= 1;
	public static final int	PALETTE_COLOR		= 2;
	public static final int	RGB			= 3;
	public static final int	HSV			= 4;
	public static final int	ARGB			= 5;
	public static final int	CMYK			= 6;
	public static final int	YBR_FULL		= 7;
	public static final int	YBR_FULL_422		= 8;
	public static final int	YBR_PARTIAL_422	= 9;

	/*
	 * Planar Configuration fields
	 */
	public static final int	COLOR_BY_PIXEL			= 0;
	public static final int	COLOR_BY_PLANE			= 1;

	/*
	 * Pixel Representation fields
	 */
	public static final int	PR_UNSIGNEDINT			= 0;
	public static final int	PR_TWOSCOMPLEMENT		= 1;

	protected int			photometricInterpretation;
	protected int			bitsStored;
	protected int			bitsAllocated;
	protected int			highBit;
	protected int			samplesPerPixel;
	protected int			planarConfiguration;
	protected int			pixelRepresentation;
	protected byte[]		palette_red;
	protected byte[]		palette_green;
	protected byte[]		palette_blue;
	protected float[]		windowWidths;
	protected float[]		windowCenters;
	protected float			rescaleSlope;
	protected float			rescaleIntercept;
	protected int			width;
	protected int			height;
	protected int			frames;
	protected boolean		hasRescale = false;
	protected int			ts;




	public DicomImageInfo(DicomObject obj) throws IllegalValueException
	{
		
		// set transfer syntax
		DicomObject fmiObj = obj.getFileMetaInformation();
		// The transfer syntax is read only when the file meta information holds exactly one value
		// for it.
		if ((fmiObj != null && fmiObj.getSize(31) == 1))
		{
			try
			{
				ts = UID.getUIDEntry((String) fmiObj.get(31)).getConstant();
			}
			catch (UnknownUIDException e)
			{
				// An unknown UID is rethrown as IllegalValueException with the original kept as
				// its cause.
				IllegalValueException ile = new IllegalValueException(e+"");
				ile.initCause(e);
				throw ile;
			}
		}
		else // no file meta information -> use default transfer syntax
			ts = 8193;
		
		// read photometric interpretation
		initPhotometricIntepretation( (String) checkNull(obj, 462) );

		// read mandatory fields
		samplesPerPixel = (Integer) checkNull(obj, 461);
		// These values are cast to Integer. A value of another type raises ClassCastException
		// instead of IllegalValueException.
		bitsAllocated = (Integer) checkNull(obj, 475);
		bitsStored = (Integer) checkNull(obj, 476);
		highBit = (Integer) checkNull(obj, 477);
		width = (Integer) checkNull(obj, 467);
		height = (Integer) checkNull(obj, 466);
		// The frame count is optional and defaults to 1.
		if (obj.getSize(464) < 1)
			frames = 1;
		else
			frames = ((Integer) obj.get(464)).intValue();
		pixelRepresentation = (Integer) checkNull(obj, 478);

		// check planar configuration value, if needed
		if (samplesPerPixel > 1)
		{
			// This is read only for more than one sample. Otherwise it stays 0, which is
			// COLOR_BY_PIXEL.
			planarConfiguration = ((Integer) checkNull(obj, 463)).intValue();
			if (planarConfiguration != COLOR_BY_PIXEL && planarConfiguration != COLOR_BY_PLANE)
			{
				throw new IllegalValueException("Illegal Value for Planar Configuration: "+planarConfiguration);
			}
		}

		// read palette
		if (photometricInterpretation == PALETTE_COLOR)
		{
			// bitsAllocated has to be read before this point because initPalette depends on it.
			// For interpretations other than palette and monochrome, the palette and window fields
			// stay null.
			palette_red = initPalette(obj, 498, 494);
			palette_green = initPalette(obj, 499, 495);
			palette_blue = initPalette(obj, 500, 496);
		}
		// monochrome images
		else if (photometricInterpretation == MONOCHROME1 || photometricInterpretation == MONOCHROME2)
		{
			// read modality lut
			if (obj.getSize(490)>0 && obj.getSize(489) >0)
			{
				rescaleSlope = (Float) obj.get(490);
				rescaleIntercept = (Float) obj.get(489);
				// A slope of 0 is replaced by 1 because ColorModelFactory divides by the slope.
				if (rescaleSlope == 0)
					rescaleSlope = 1.0f;
				hasRescale = true;
			}
			else
			{
				this.rescaleSlope = 1.0f;
				this.rescaleIntercept = 0.0f;
				this.hasRescale = false;
			}
			
			// read window lut
			int numCenters = obj.getSize(487);
			int numWidths = obj.getSize(488);
			if (numCenters > 0 && numWidths > 0)
			{
				// Both arrays are sized to the larger count, and missing entries stay 0. For
				// example, 2 centers and 1 width leave windowWidths[1] = 0.
				this.windowWidths = new float[Math.max(numCenters, numWidths)];
				this.windowCenters = new float[Math.max(numCenters, numWidths)];
				for (int i=0; i < numCenters; i++)
					windowCenters[i] = (Float) obj.get(487, i);
				for (int i=0; i < numWidths; i++)
					windowWidths[i] = (Float) obj.get(488, i);
			}
			else
			{
				this.windowWidths = new float[0];
				this.windowCenters = new float[0];
			}
		}

	}




	/**
	 * @return int for photometric interpretation type
	 */
	public int getPhotometricInterpretation()
	{
		return photometricInterpretation;
	}




	/**
	 * @return int for planar configuration; possible values are:
	 *	COLOR_BY_PIXEL, COLOR_BY_PLANE
	 */
	public int getPlanarConfiguration()
	{
		return planarConfiguration;
	}




	/**
	 * @return int for pixel representation; possible values are:
	 *	PR_UNSIGNEDINT, PR_TWOSCOMPLEMENT
	 */
	public int getPixelRepresentation()
	{
		return pixelRepresentation;
	}




	/**
	 * @return Bits allocated per pixel as integer
	 */	
	public int getBitsAllocated()
	{
		return bitsAllocated;
	}




	/**
	 * @return Bits stored per sample as integer
	 */
	public int getBitsStored()
	{
		return bitsStored;
	}




	/**
	 * @return High bit as integer
	 */
	public int getHighBit()
	{
		return highBit;
	}




	/**
	 * @return Samples per pixel as integer
	 */
	public int getSamplesPerPixel()
	{
		return samplesPerPixel;
	}




	/**
	 * @return Red Palette color lookup table as byte array
	 */
	public byte[] getPaletteRed()
	{
		return palette_red;
	}




	/**
	 * @return Green Palette color lookup table as byte array
	 */
	public byte[] getPaletteGreen()
	{
		return palette_green;
	}




	/**
	 * @return Blue Palette color lookup table as byte array
	 */
	public byte[] getPaletteBlue()
	{
		return palette_blue;
	}




	/**
	 * @return Window center as float array
	 */
	public float[] getWindowCenters()
	{
		return windowCenters;
	}




	/**
	 * @return Window width as float array
	 */
	public float[] getWindowWidths()
	{
		return windowWidths;
	}




	/**
	 * @return Rescale Slope as float
	 */
	public float getRescaleSlope()
	{
		return rescaleSlope;
	}




	/**
	 * @return Rescale Intercept as float
	 */
	public float getRescaleIntercept()
	{
		return rescaleIntercept;
	}




	/**
	 * @return true, if modality lut config present
	 */
	public boolean hasRescale()
	{
		return hasRescale;
	}




	/**
	 * @return width of image in pixels
	 */	
	public int getWidth()
	{
		return width;
	}




	/**
	 * @return height of image in pixels
	 */
	public int getHeight()
	{
		return height;
	}




	/**
	 * @return number of frames contained in stream
	 */
	public int getFrames()
	{
		return frames;
	}




	/**
	 * @return transfer syntax constant
	 */
	public int getTransferSyntax()
	{
		return ts;
	}




	private Object checkNull(DicomObject obj, int tag) throws IllegalValueException
	{
		return checkNull(obj, tag, 0);
	}




	/**
	 * A value counts as missing when the attribute has at most ix values or the value at ix is
	 * null.
	 */
	private Object checkNull(DicomObject obj, int tag, int ix) throws IllegalValueException
	{
		if (obj.getSize(tag)<=ix)
			throw new IllegalValueException("value for " + DDict.getDescription(tag) + " missing");
		Object ob = obj.get(tag, ix);
		if (ob == null)
			throw new IllegalValueException("value for " + DDict.getDescription(tag) + " missing");
		return ob;
	}




	private void initPhotometricIntepretation(String value)
		throws IllegalValueException
	{
		// The value comes from checkNull and is never null. Matching is exact and case sensitive.
		if (value.equals("MONOCHROME1"))
			photometricInterpretation = MONOCHROME1;
		else if (value.equals("MONOCHROME2"))
			photometricInterpretation = MONOCHROME2;
		else if (value.equals("PALETTE COLOR"))
			photometricInterpretation = PALETTE_COLOR;
		else if (value.equals("RGB"))
			photometricInterpretation = RGB;
		else if (value.equals("HSV"))
			photometricInterpretation = HSV;
		else if (value.equals("ARGB"))
			photometricInterpretation = ARGB;
		else if (value.equals("CMYK"))
			photometricInterpretation = CMYK;
		else if (value.equals("YBR_FULL"))
			photometricInterpretation = YBR_FULL;
		else if (value.equals("YBR_FULL_422"))
			photometricInterpretation = YBR_FULL_422;
		else if (value.equals("YBR_PARTIAL_422"))
			photometricInterpretation = YBR_PARTIAL_422;
		else
			throw new IllegalValueException("Unknown photometric intepretation value: "+value);

	}




	private byte[] initPalette(DicomObject obj, int paletteTagId,
		int paletteDescTagId) throws IllegalValueException
	{
		// The descriptor holds three values: the number of entries, the first mapped pixel value,
		// and the bits per entry. The bits value is read but not used further.
		int numEntries = ((Integer)checkNull(obj, paletteDescTagId, 0)).intValue();
		int firstEntry = ((Integer)checkNull(obj, paletteDescTagId, 1)).intValue();
		int bits = ((Integer)checkNull(obj, paletteDescTagId, 2)).intValue();

		byte[] data = (byte[]) checkNull(obj, paletteTagId);
		if (data.length < 2)
			throw new IllegalValueException("value for " + DDict.getDescription(paletteTagId) + " too short");

		// These are the first and last 16-bit entries, little endian. They fill the indices before
		// firstEntry and after the last mapped entry.
		int first = (data[0]&0xff) + ((data[1]&0xff) << 8);
		int last = (data[data.length - 2]&0xff) + ((data[data.length - 1]&0xff) << 8);

		if (bitsAllocated == 8)
		{
			byte[] ret = new byte[256];
			// This check guarantees that firstEntry + numEntries is at most 256 and that data
			// holds numEntries 16-bit values.
			if (firstEntry < 0 || numEntries < 0 || firstEntry > ret.length
				|| numEntries > ret.length - firstEntry || numEntries > data.length / 2)
				throw new IllegalValueException("Illegal value for "
					+ DDict.getDescription(paletteDescTagId) + ": " + numEntries + ", " + firstEntry);
			int j;
			for (j = 0; j < firstEntry; j++)
			{
				ret[j] = (byte) (first >> 8);
			}
			for (j = 0; j < numEntries; j++)
			{
				// Only the high byte of each 16-bit entry is kept, so 0xABCD becomes 0xAB.
				ret[j + firstEntry] = (byte) ((((data[2*j]&0xff) + ((data[2*j + 1]&0xff) << 8)) >> 8));
			}
			for (j = firstEntry + numEntries; j < ret.length; j++)
			{
				ret[j] = (byte) (last >> 8);
			}
			return ret;
		}
		else
			throw new IllegalValueException("Unsupported Bits Allocated "
				+ "value for palette color image: "+bitsAllocated);
	}
}
