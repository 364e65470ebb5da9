package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DicomObject;

import java.io.EOFException;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Imageio plugin for DICOM. This SPI provides access to reading DICOM images.
 * This plugin realizes the {@link javax.imageio.spi.ImageReaderSpi} interface.
 *
 * <p><b>Examples:</b>
 * 	<ul>
 *	  <li>Initialization<br>
 *        {@code ServiceRegistry.registerServiceProvider(new DicomImageReaderSpi());}
 	 * 	</li>
 *    <li>Constructing a reader<br>
 *        {@code DicomImageReader reader = (DicomImageReader) <br>
 *        ImageIO.getImageReadersByFormatName("DICOM").next();}
 	 * 	</li>
 *  </ul>
 *
 * @see javax.imageio.spi.ImageReaderSpi
 * @see javax.imageio.ImageReader
 * @see javax.imageio.ImageIO
 * @see com.garberex.dicom.iioplugin.DicomImageReader
 * 
 */
public class DicomImageReaderSpi extends ImageReaderSpi {
	/**
	 * Vendor
	 */
	private static final String VENDOR = "EXAMPLEVENDOR";

	/**
	 * ImageIO plugin Version
	 */
	private static final String VERSION = "1.00";

	/**
	 * Formate names which can be read with DICOM image reader
	 */
	private static final String[] NAMES = { "DICOM" };

	/**
	 * File extensions which can be read with DICOM image reader
	 */
	private static final String[] SUFFIXES = { "dcm", "dic" };

	/**
	 * MIME types which can be read with DICOM image reader
	 */
	private static final String[] MIMETypes = { "application/dicom" };

	/**
	 * Name of the DicomImageReader class (used for reflection)
	 */
	private static final String readerClassName = "com.garberex.dicom.iioplugin.DicomImageReader";

	/**
	 * can decode InputStream and DicomObject
	 */
	private static final Class[] types = { ImageInputStream.class, DicomObject.class };

	/**
	 * Creates a new instance of this <code>DicomImageReaderSpi</code>.
	 */
	public DicomImageReaderSpi()
	{
		// The reader class is named as a string and created by ImageIO through reflection. Only
		// ImageInputStream and DicomObject are accepted inputs. No writer and no metadata formats
		// are declared, which is why the remaining arguments are null or false.
		super(	VENDOR, 
			VERSION, 
			NAMES, 
			SUFFIXES,
			MIMETypes, 
			readerClassName, 
			types, 
			null,	// writerSpiNames
			false,	// supportsStandardStreamMetadataFormat
			null,	// nativeStreamMetadataFormatName
			null,	// nativeStreamMetadataFormatClassName
			null,	// extraStreamMetadataFormatNames
			null,	// extraStreamMetadataFormatClassNames
			false,	// supportsStandardImageMetadataFormat
			null,	// nativeImageMetadataFormatName
			null,	// nativeImageMetadataFormatClassName
			null,	// extraImageMetadataFormatNames
			null); 	// extraImageMetadataFormatClassNames
	}




	/**
	 *	This returns a short description of this DicomImageReaderSpi.
	 * 
	 * @return Description of this DicomImageReaderSpi
	 */
	public String getDescription(Locale locale)
	{
		return "Example Dicom ImageIO Plugin";
	}




	/**
	 * Checks if the input object is an <code>ImageInputStream</code> or a <code>DicomObject</code> instance
	 * 
	 * 
	 * @param input input object
	 * @return true if input is a <code>DicomObject</code> or an <code>ImageInputStream</code> with the "DICM" prefix after the 128 byte preamble
	 * or, as a plain data set without it, a first tag of group 0002 or 0008, false otherwise.
	 */
	public boolean canDecodeInput(Object input) throws IOException
	{
		if (input instanceof DicomObject)
			return true;
		if (!(input instanceof ImageInputStream))
			return false;
		ImageInputStream stream = (ImageInputStream) input;
		byte[] magic = new byte[4];
		// Marking here and resetting in the finally block puts the stream back where it started on
		// every return path, so the reader chosen next still reads from the same position.
		stream.mark();
		try {
			// Only two bytes are read first. A little endian tag of group 0002 starts with bytes
			// 02 00, and group 0008 starts with 08 00.
			stream.readFully(magic, 0, 2);
			// a plain data set (read by DicomReader too) starts with a little endian group 0002 or 0008 tag
			if ((magic[0] == 0x02 || magic[0] == 0x08) && magic[1] == 0x00)
				return true;
			// The 2 bytes already read plus 126 skipped make up the 128 byte preamble. A short
			// skip means the stream ends before the prefix.
			if (stream.skipBytes(126) < 126)
				return false;
			stream.readFully(magic);
		} catch (EOFException e) {
			return false;
		} finally {
			stream.reset();
		}
		return magic[0] == 'D' && magic[1] == 'I' && magic[2] == 'C' && magic[3] == 'M';
	}




	/**
	 * Creates a DICOM ImageReader instance.
	 * 
	 * @param extension ignored
	 * @return created DICOM ImageReader instance
	 */
	public ImageReader createReaderInstance(Object extension)
	{
		return new DicomImageReader(this);
	}

}
