package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * DicomImage adds special setter functions, so the base functionality of DicomObject is not visible
 * for simple use
 *
 * @see com.garberex.dicom.DicomObject
 */
public class DicomImage extends DicomObject
{
	/**
	 * set mandatory Patient data fields
	 * 
	 * @param name Patient's Name
	 * @param id Patient id
	 * @param birthDate Patient's Birth Date
	 * @param sex Sex of the named Patient
	 * @exception DicomException Error adding new patient data elements
	 */
	public void patientData(String name, String id, String birthDate, String sex) throws DicomException
	{
		// A failure on name or id skips the remaining sets in this block. It is only printed, so
		// birth date is still attempted.
		try
		{
			set(147, name);
			set(148, id);
			set(152, sex);
		}
		catch (DicomException e)
		{
			System.err.println(e);
		}

		// Only a birth date failure reaches the caller. It is rethrown with a fixed message and
		// without the original cause.
		try
		{
			set(150, birthDate);
		}
		catch (DicomException e)
		{
			throw new DicomException("Invalid Date format");
		}
	}




	/**
	 * set mandatory General Study data fields
	 * 
	 * @param uid   Study Instance UID
	 * @param id    Study ID
	 * @param date  Study Date
	 * @param time  Study Time
	 * @param description  Study Description
	 * @param physician  Name of Physician(s) referring
	 * @exception DicomException Error adding new general study data elements
	 */
	public void generalStudyData(String uid, String id, String date, String time, String description, String physician) throws DicomException
	{
		set(425, uid);
		set(64, id);
		set(70, date);
		set(88, time);
		set(427, description);
		set(77, physician);
	}




	/**
	 * set mandatory General Series data fields
	 * 
	 * @param uid    Series Instance UID
	 * @param description  Series Description
	 * @param number  Series Number
	 * @exception DicomException Error adding general series data elements
	 */
	public void generalSeriesData(String uid, String description, String number) throws DicomException
	{
		set(81, uid);
		set(426, description);
		set(428, number);
	}




	/**
	 * set some optional General Equipment fields
	 * 
	 * @param manufacturer Manufacturer of the Equipment
	 */
	public void generalEquipmentData(String manufacturer)
	{
		// Equipment data is optional, so a failure is dropped silently.
		try
		{
			set(84, manufacturer);
		}
		catch (DicomException e){}
	}




	/**
	 * set mandatory General Image data fields
	 * 
	 * @param number  Image Number
	 * @exception DicomException Error adding general image data elements
	 */
	public void generalImageData(String number) throws DicomException
	{
		// Any failure is rethrown with a fixed message and without the original cause.
		try
		{
			set(430, number);
		}
		catch (DicomException e)
		{
			throw new DicomException("Invalid Integer format");
		}
	}




	/**
	 * set mandatory Image Pixel attributes for grayscale images
	 * 
	 * @param rows           Number of rows in the image
	 * @param columns        Number of columns in the image
	 * @param bitsAllocated  Number of bits allocated for each pixel sample.
	 * @param bitsStored     Number of bits stored for each pixel sample.
	 * @param highBit        Most significant bit for pixel sample data
	 * @param pixelData      Data-set of pixel data of the image
	 */
	public void imagePixelData(int rows, int columns, int bitsAllocated, int bitsStored, int highBit, byte[] pixelData) throws DicomException
	{
		set(461, new Integer(1));
		set(462, "MONOCHROME2");
		set(466, new Integer(rows));
		set(467, new Integer(columns));

		// These checks run after samples, interpretation, rows and columns are already set. A
		// rejected call therefore still leaves those four values written.
		if (bitsAllocated != 8 && bitsAllocated != 16 && bitsAllocated != 32)
			throw new DicomException("BitsAllocated " + bitsAllocated + ": other than 8, 16 or 32");
		if (bitsStored > bitsAllocated)
			throw new DicomException("BitsStored > BitsAllocated");
		if (highBit >= bitsStored)
			throw new DicomException("HighBit >= BitsStored");
		if (pixelData == null)
			throw new DicomException("PixelData empty");

		set(475, new Integer(bitsAllocated));
		set(476, new Integer(bitsStored));
		set(477, new Integer(highBit));
		set(478, new Integer(0));

		set(1184, pixelData);
	}




	/**
	 * set mandatory Image Pixel attributes for grayscale images
	 * 
	 * @param rows           Number of rows in the image
	 * @param columns        Number of columns in the image
	 * @param bitsAllocated  Number of bits allocated for each pixel sample.
	 * @param bitsStored     Number of bits stored for each pixel sample.
	 * @param highBit        Most significant bit for pixel sample data
	 * @param pixaddr        Integer array with image pixel data
	 */
	public void imagePixelData(int rows, int columns, int bitsAllocated, int bitsStored, int highBit, int[] pixaddr) throws DicomException
	{
		set(461, new Integer(1));
		set(462, "MONOCHROME2");
		set(466, new Integer(rows));
		set(467, new Integer(columns));

		// Unlike the byte[] variant, this one also accepts 24 bits allocated.
		if (bitsAllocated != 8 && bitsAllocated != 16 && bitsAllocated != 24 && bitsAllocated != 32)
			throw new DicomException("BitsAllocated " + bitsAllocated + ": other than 8, 16 or 32");
		if (bitsStored > bitsAllocated)
			throw new DicomException("BitsStored > BitsAllocated");
		if (highBit >= bitsStored)
			throw new DicomException("HighBit >= BitsStored");
		if (pixaddr == null)
			throw new DicomException("PixelData empty");

		set(475, new Integer(bitsAllocated));
		set(476, new Integer(bitsStored));
		set(477, new Integer(highBit));
		set(478, new Integer(0));

		// split each pixel value into little endian bytes
		int b = bitsAllocated/8;
		// Each value becomes bitsAllocated/8 bytes, low byte first. For example, 16 bits and value
		// 0x1234 give bytes 34 12.
		byte[] pix = new byte[pixaddr.length*b];
		int i;
		for (i=0; i<pixaddr.length;i++)
		{
			for (int j=0; j<b; j++)
			{
				// The byte cast keeps only the low 8 bits, so the sign extension of the arithmetic
				// shift at j = 3 has no effect.
				pix[i*b+j] = ((byte) (((pixaddr[i] & (0xFF << 8*j)) >> 8*j)));
			}
		}

		set(1184, pix);
	}




	/**
	 * set mandatory Image Pixel attributes for true-color images
	 * 
	 * @param rows           Number of rows in the image
	 * @param columns        Number of columns in the image
	 * @param planar         Color Planes  - 0: Interleaved  1: Separate Planes
	 * @param pixelData      Data-set of pixel data of the image
	 */
	public void imagePixelData(int rows, int columns, int planar, byte[] pixelData) throws DicomException
	{
		// Here all checks run before anything is set, so invalid input leaves the object
		// unchanged.
		if (planar != 0 && planar != 1)
			throw new DicomException("Planar Configuration has to be 0 or 1");
		if (pixelData == null)
			throw new DicomException("PixelData empty");

		set(461, new Integer(3));
		set(462, "RGB");
		set(466, new Integer(rows));
		set(467, new Integer(columns));

		set(475, new Integer(8));
		set(476, new Integer(8));
		set(477, new Integer(7));
		set(478, new Integer(0));

		set(463, new Integer(planar));
		set(1184, pixelData);
	}




	/**
	 * set mandatory Image Pixel attributes for true-color images
	 * 
	 * @param rows           Number of rows in the image
	 * @param columns        Number of columns in the image
	 * @param planar         Color Planes  - 0: Interleaved  1: Separate Planes
	 * @param pixaddr        Integer array with image pixel data
	 */
	public void imagePixelData(int rows, int columns, int planar, int[] pixaddr) throws DicomException
	{
		if (planar != 0 && planar != 1)
			throw new DicomException("Planar Configuration has to be 0 or 1");
		if (pixaddr == null)
			throw new DicomException("PixelData empty");

		set(461, new Integer(3));
		set(462, "RGB");
		set(466, new Integer(rows));
		set(467, new Integer(columns));

		set(475, new Integer(8));
		set(476, new Integer(8));
		set(477, new Integer(7));
		set(478, new Integer(0));

		set(463, new Integer(planar));

		// Each int holds a packed 0xRRGGBB value. Any higher byte is dropped, and three bytes are
		// written per pixel.
		byte[] pix = new byte[pixaddr.length*3];
		int i;
		if (planar == 0)
		{
			for (i=0; i<pixaddr.length;i=i+1)
			{
				// In interleaved order, pixel 0x112233 becomes bytes 11 22 33 at offset 3*i.
				pix[3*i]     = ((byte) (((pixaddr[i] & 0x00FF0000) >> 16)));
				pix[3*i+1]   = ((byte) (((pixaddr[i] & 0x0000FF00) >>  8)));
				pix[3*i+2]   = ((byte) (((pixaddr[i] & 0x000000FF) >>  0)));
			}
		}
		else
		{
			for (i=0; i<pixaddr.length;i=i+1)
			{
				// In separate planes, all red bytes come first, then all green bytes, then all
				// blue bytes. Each plane is pixaddr.length bytes long.
				pix[i]   = ((byte) (((pixaddr[i] & 0x00FF0000) >> 16)));
				pix[pixaddr.length+i]  = ((byte) (((pixaddr[i] & 0x0000FF00) >>  8)));
				pix[2*pixaddr.length+i] = ((byte) (((pixaddr[i] & 0x000000FF) >>  0)));
			}
		}

		set(1184, pix);
	}




	/**
	 * set mandatory Image Pixel attributes for palette-color images
	 * 
	 * @param rows           Number of rows in the image
	 * @param columns        Number of columns in the image
	 * @param pixaddr        Byte array with image pixel data
	 * @param reda           Byte array with Red Palette data
	 * @param grna           Byte array with Green Palette data
	 * @param bluea          Byte array with Blue Palette data
	 */
	public void imagePixelData(int rows, int columns, byte[] pixaddr, byte[] reda,
		byte[] grna, byte[] bluea) throws DicomException
	{
		if (pixaddr == null)
			throw new DicomException("PixelData empty");
		if (reda == null)
			throw new DicomException("Red Palette empty");
		if (grna == null)
			throw new DicomException("Green Palette empty");
		if (bluea == null)
			throw new DicomException("Blue Palette empty");

		set(466, new Integer(rows));
		set(467, new Integer(columns));

		set(475, new Integer(8));
		set(476, new Integer(8));
		set(477, new Integer(7));

		set(494, new Integer(256), 0);
		set(494, new Integer(0), 1);
		set(494, new Integer(16), 2);

		set(495, new Integer(256), 0);
		set(495, new Integer(0), 1);
		set(495, new Integer(16), 2);

		set(496, new Integer(256), 0);
		set(496, new Integer(0), 1);
		set(496, new Integer(16), 2);

		set(461, new Integer(1));
		set(462, "PALETTE COLOR");
		set(478, new Integer(0));

		// palette entries are stored as 16 bit values, the given byte goes into the high byte
		byte[] r1 = new byte[512];
		// 512 bytes hold 256 entries of 2 bytes each, which matches the descriptors set above: 256
		// entries, first value 0, 16 bits.
		byte[] g1 = new byte[512];
		byte[] b1 = new byte[512];
		int j;
		// Palettes longer than 256 entries throw ArrayIndexOutOfBoundsException. Shorter palettes
		// leave the remaining entries zero.
		for (j = 0; j < reda.length; j++)
		{
			r1[2*j+1] = reda[j];
		}
		for (j = 0; j < grna.length; j++)
		{
			g1[2*j+1] = grna[j];
		}
		for (j = 0; j < bluea.length; j++)
		{
			b1[2*j+1] = bluea[j];
		}

		set(498, r1);
		set(499, g1);
		set(500, b1);

		set(1184, pixaddr);
	}




	/**
	 * set general DICOM attributes for any DICOM files
	 * 
	 * @param sopclassuid   SOP Class UID, DEFAULT: 1.2.840.10008.5.1.4.1.1.7
	 * @param sopinstanceuid   SOP instance UID
	 */
	public void sopCommonData(String sopclassuid, String sopinstanceuid)
	{
		// Failures are ignored, and a null class UID selects the default named in the method doc.
		try
		{
			if (sopclassuid == null)
				set(62, "1.2.840.10008.5.1.4.1.1.7");
			else
				set(62, sopclassuid);
			set(63, sopinstanceuid);
		}
		catch (DicomException e){}
	}
}
