package com.garberex.dicom.image;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;

/**
 *	ColorModelFactory generates from a DicomObject the compatible colormodel for
 *  being used in Toolkit.createImage(...).
 * Example:
 * <pre>
 * 	import java.awt.*;
 *  import java.awt.image.*;
 *  import com.garberex.dicom.*;
 * 	import com.garberex.dicom.image.*;
 * 	
 * 	public class DrawImg extends java.applet.Applet
 * 	{
 * 		Image leafletImg = null;
 * 		
 * 		public void init() {
 * 			ColorModel cm = null;
 * 			Image img = null;
 * 			LoadedDicomObject rd = new LoadedDicomObject("C:\\image.dcm");
 * 			try {
 * 				cm = ColorModelFactory.createCompatibleColorModel(rd);
 * 				MemoryImageSource mms = new MemoryImageSource(rd.getImageWidth(),
 * 							rd.getImageHeight(), cm, rd.getLoader().getImage(), 0,
 * 							rd.getImageWidth());
 * 				img = this.createImage(mms);
 * 			} catch (Exception e) {}
 * 			leafletImg = img;
 * 		}
 * 		
 * 		public void paint(Graphics g) {
 * 			if (leafletImg != null)
 * 				g.drawImage(leafletImg, 0, 0, this);
 * 		}
 * 	
 * 		public void stop() {
 * 		 	leafletImg = null;
 * 		}
 * 	}
 * </pre>
 * 
 * 
 *
 * @see com.garberex.dicom.DicomObject
 */
public class ColorModelFactory
{

	/**
	 * Generate a compatible ColorModel from a DicomObject
	 * 
	 * @param ldo the DicomObject the ColorModel will be compatible with
	 * @return ColorModel compatible with the DicomObject
	 */
	public static ColorModel createCompatibleColorModel(DicomObject ldo) throws IllegalValueException
	{
		return createColorModel(new DicomImageInfo(ldo));
	}




	/**
	 * Returns null for every photometric interpretation other than RGB, MONOCHROME1, MONOCHROME2
	 * and PALETTE COLOR.
	 */
	public static ColorModel createColorModel(DicomImageInfo info) throws IllegalValueException
	{
		int pi = info.getPhotometricInterpretation();
		if (pi == DicomImageInfo.RGB)
		{
			return new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 32,
									0x00FF0000, 0x0000FF00, 0x000000FF, 0xff000000, false, DataBuffer.TYPE_INT);
		}
		else if ((pi == DicomImageInfo.MONOCHROME1) || (pi == DicomImageInfo.MONOCHROME2))
		{
			// center and width(in gray values)
			int c, w;
			if (info.getWindowCenters().length > 0)
			{
				// The window is converted from output values back to stored values. For example,
				// center 40, intercept -1024 and slope 1 give c = 1064. The width is only divided
				// by the slope because the intercept cancels out of a difference.
				c = (int) Math.round(Math.floor((info.getWindowCenters()[0]-info.getRescaleIntercept())/info.getRescaleSlope()));
				w = (int) Math.round(Math.floor((info.getWindowWidths()[0])/info.getRescaleSlope()));
			}
			else
			{
				// With no window, the full stored range is used. For example, 12 bits stored gives
				// w = 4095, with c = 0 for signed data and c = 2047 for unsigned data.
				w = (1 << info.getBitsStored()) - 1;
				if (info.getPixelRepresentation() == DicomImageInfo.PR_TWOSCOMPLEMENT)
					c = 0;
				else
					c = w/2;
			}

			// offest to compute pixel value for grayscale lut
			int offset = c;
			if (info.getPixelRepresentation() == DicomImageInfo.PR_TWOSCOMPLEMENT)
			{
				// For two's complement data the center moves by half the index range. For example,
				// 12 bits stored and c = 0 give offset 2048.
				offset += 1 << (info.getBitsStored()-1);
			}

			byte[] lut = createLUT(info.getBitsStored(), w, offset, pi==DicomImageInfo.MONOCHROME1);
			return new IndexColorModel(info.getBitsStored(), 1 << info.getBitsStored(), lut, lut, lut);
		}
		else if (pi == DicomImageInfo.PALETTE_COLOR)
		{
			// The palette arrays built by DicomImageInfo always hold 256 entries.
			return new IndexColorModel(info.getBitsStored(), 1 << info.getBitsStored(),
										info.getPaletteRed(), info.getPaletteGreen(), info.getPaletteBlue());
		}

		return null;
	}




	/**
	 * Indices below min map to black (white for MONOCHROME1), indices from max upward map to
	 * white, and a linear ramp runs between them. For example, 8 bits, w = 100 and offset 128 give
	 * min 78 and max 178, and index 128 maps to 127. min and max are clamped to the table length.
	 * When min equals max the ramp loop never runs, so there is no division by zero.
	 */
	public static byte[] createLUT(int bitsStored, int w, int offset, boolean monochrome1)
	{
		byte[] lut = new byte[1 << bitsStored];

		// compute min, max
		int min = Math.min(Math.max(offset-w/2, 0), lut.length);
		int max = Math.min(offset + w/2, lut.length);
		int i;

		for (i=0; i<min; i++)
		{
			if (!monochrome1) lut[i] = 0;
			else lut[i] = (byte) 0xff;
		}

		for (; i < max; i++)
		{
			if (!monochrome1) lut[i] = ((byte) ((i-min) * 255 / (max-min)));
			else              lut[i] = ((byte) ((max-i) * 255 / (max-min)));
		}

		for (; i < lut.length; i++)
		{
			if (!monochrome1) lut[i] = ((byte) 0xff);
			else              lut[i] = ((byte) 0x00);
		}

		return lut;
	}

}
