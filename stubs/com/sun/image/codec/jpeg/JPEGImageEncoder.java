/*
 * Replacement for com.sun.image.codec.jpeg (gone from the JDK), written over ImageIO: only the
 * members the project calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Density settings reach the file only when the writer's default metadata has an app0JFIF node;
 * without one, only the quality is applied.
 */
public class JPEGImageEncoder
{
	private static final String FORMAT = "javax_imageio_jpeg_image_1.0";

	private final OutputStream mStream;

	JPEGImageEncoder(OutputStream stream)
	{
		mStream = stream;
	}

	/** Writes the image as a JFIF file with the quality and density of the parameters. */
	public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		try
		{
			ImageWriteParam writeParam = writer.getDefaultWriteParam();
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(param.getQuality());
			IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writeParam);
			Node tree = metadata.getAsTree(FORMAT);
			Element jfif = (Element) ((Element) tree).getElementsByTagName("app0JFIF").item(0);
			if (jfif != null)
			{
				jfif.setAttribute("resUnits", String.valueOf(param.getDensityUnit()));
				jfif.setAttribute("Xdensity", String.valueOf(param.getXDensity()));
				jfif.setAttribute("Ydensity", String.valueOf(param.getYDensity()));
				metadata.setFromTree(FORMAT, tree);
			}
			ImageOutputStream output = ImageIO.createImageOutputStream(mStream);
			writer.setOutput(output);
			writer.write(null, new IIOImage(image, null, metadata), writeParam);
			output.flush();
		}
		finally
		{
			writer.dispose();
		}
	}
}
