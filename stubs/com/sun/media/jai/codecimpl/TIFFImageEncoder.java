/*
 * Replacement for the TIFF codec of JAI, com.sun.media.jai.codec (not served on Maven Central),
 * written over the JDK TIFF ImageIO plugin: only the members the project calls.
 */
package com.sun.media.jai.codecimpl;

import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

public class TIFFImageEncoder
{
	private final OutputStream mStream;
	private final TIFFEncodeParam mParam;

	public TIFFImageEncoder(OutputStream stream, TIFFEncodeParam param)
	{
		mStream = stream;
		mParam = param;
	}

	public void encode(RenderedImage image) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try
		{
			ImageWriteParam writeParam = writer.getDefaultWriteParam();
			String compression = compressionName(mParam.getCompression());
			if (compression != null)
			{
				writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				writeParam.setCompressionType(compression);
			}
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), writeParam);
			TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
			BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
			for (TIFFField field : mParam.getExtraFields())
			{
				TIFFTag tag = tags.getTag(field.getTag());
				// Unlike JAI, which writes an extra field with its own type and any tag number,
				// this looks tags up only in the baseline set and writes every non-RATIONAL field
				// as SHORT.
				if (field.getType() == TIFFField.TIFF_RATIONAL)
				{
					directory.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(tag, TIFFTag.TIFF_RATIONAL, field.getCount(), field.getData()));
				}
				else
				{
					directory.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(tag, TIFFTag.TIFF_SHORT, field.getCount(), field.getData()));
				}
			}
			ImageOutputStream output = ImageIO.createImageOutputStream(mStream);
			writer.setOutput(output);
			writer.write(null, new IIOImage(image, null, directory.getAsMetadata()), writeParam);
			output.flush();
		}
		finally
		{
			writer.dispose();
		}
	}

	/**
	 * Codes other than these three give null, so the writer's default compression is kept.
	 */
	private static String compressionName(int compression)
	{
		switch (compression)
		{
			case TIFFEncodeParam.COMPRESSION_JPEG_TTN2:
				return "JPEG";
			case TIFFEncodeParam.COMPRESSION_PACKBITS:
				return "PackBits";
			case TIFFEncodeParam.COMPRESSION_DEFLATE:
				return "Deflate";
			default:
				return null;
		}
	}
}
